/*
 * An Area built from an id and a bridge that is also a selectable area, whose type() reports
 * "htc-floatingArea".
 */
package com.htc.doc.layoutEngine;

import com.htc.doc.layoutEngine.api.SelectableArea;

class FloatingArea extends Area implements SelectableArea
{
    FloatingArea(String id, Document.Bridge bridge)
    {
        super(id, bridge);
    }

    @Override
    public String type() 
    {
        return "htc-floatingArea";
    }

}
