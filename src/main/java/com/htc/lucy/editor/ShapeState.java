/*
 * Shape crop state: a shape type, its source and an editing flag. These start as None, null and
 * false.
 */
package com.htc.lucy.editor;

import htc.note.lib.HtcCamShapeSrc;

class ShapeState
{

    ShapeState() {
        shapeType = ShapeType.None;
        shapeSource = null;
        editing = false;
    }

    public ShapeType shapeType;
    public HtcCamShapeSrc shapeSource;
    public boolean editing;
}
