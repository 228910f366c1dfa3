/*
 * Lists the three editor tools: undo/redo, handwriting and camera.
 */
package com.htc.lucy.editor;

public enum EditTool{

	UNDO_REDO, 
	HAND_WRITING, 
    CAMERA 
}
