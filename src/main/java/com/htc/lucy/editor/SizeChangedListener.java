/*
 * Receives EditorWebView's new and old width and height on each size change.
 */
package com.htc.lucy.editor;

public interface SizeChangedListener {
    public void onSizeChanged(int w, int h, int ow, int oh);
}
