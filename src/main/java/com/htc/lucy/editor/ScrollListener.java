/*
 * Receives scroll positions from EditorWebView and notice of touch-driven over-scrolls.
 */
package com.htc.lucy.editor;

public interface ScrollListener {
    public void onScrolled(int y);
    public void onOverScroll();
}
