/*
 * Tests the point x, y and reports the outcome to the given listener; PenLayer passes y in
 * scrolled document coordinates.
 */
package com.htc.lucy.editor;

public interface HitTestListener {
    void hitTest(int x, int y, EraseModeListener listener);
}
