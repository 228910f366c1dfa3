/*
 * Reasons a flatten can run; PenLayer.updateEditingArea2 treats FLATTEN_DEFAULT differently from
 * every other value.
 */
package com.htc.lucy.editor;

public enum FlattenMode {
    FLATTEN_DEFAULT, 
    FLATTEN_CHANGEMODE, 
    FLATTEN_REEDIT, 
    FLATTEN_OUTOFBOUNDARY, 
    FLATTEN_PENWRITE
}
