package com.htc.lucy.editor;

import htc.note.lib.HtcCamShapeSrc;

/**
 * Starts with no shape, no source, and disabled.
 */
class ShapeState
{

    ShapeState() {
        shape = ShapeType.None;
        shapeSrc = null;
        enabled = false;
    }

    public ShapeType shape;
    public HtcCamShapeSrc shapeSrc;
    public boolean enabled;
}
