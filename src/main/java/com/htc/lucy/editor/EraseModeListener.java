/*
 * Receives whether an eraser hit test touched anything at the tested point.
 */
package com.htc.lucy.editor;

public interface EraseModeListener {
    void onHit(boolean isHit);
}
