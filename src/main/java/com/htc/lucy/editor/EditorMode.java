/*
 * Lists the four editor modes: launch, normal, editing and camera.
 */
package com.htc.lucy.editor;

public enum EditorMode {
    LAUNCH, 
    NORMAL, 
    EDITING,
    CAMERA
}
