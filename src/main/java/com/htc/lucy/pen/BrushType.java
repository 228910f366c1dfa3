/*
 * Brush kinds whose ordinals index the BrushSettings tables; NUM gives their count.
 */
package com.htc.lucy.pen;

public enum BrushType {
    PEN     ,
    PENCIL  ,
    BRUSH   ,
    HIGHLIGHTER,
    ERASER,
    WRITER,
    NUM,
}
