/*
 * Shapes a ShapeState can hold; None means no shape.
 */
package com.htc.lucy.editor;

public enum ShapeType
{
    None, Rect, Circle, Heart, Star, Free;
}
