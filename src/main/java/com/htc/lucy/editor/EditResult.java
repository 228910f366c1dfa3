/*
 * Two outcomes of an edit: a flatten was triggered, or the editing area was updated.
 */
package com.htc.lucy.editor;

public enum EditResult {
    TRIGGER_FLATTEN_SUCCESS, 
    UPDATE_EDIT_AREA_SUCCESS
}
