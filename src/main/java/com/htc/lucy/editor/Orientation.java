/*
 * Names the three screen orientations that the viewfinder editor handles.
 */
package com.htc.lucy.editor;

enum Orientation {
    ORIENT_LANDSCAPE_LEFT,
    ORIENT_LANDSCAPE_RIGHT,
    ORIENT_PORTRAIT
}
