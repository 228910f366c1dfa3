/*
 * Applies an area highlight with the stored flag and range, then clears focus from the document's
 * host WebView.
 */
package com.htc.lucy.editor;

import android.webkit.WebView;

import com.htc.doc.layoutEngine.api.Pair2;

class ClearFocusTask implements Runnable {
    final CameraView editor;
    final boolean flag;
    final Pair2 startRange;
    final Pair2 endRange;

    /**
     * startFlag is stored as flag and passed unchanged to highlightArea; the two ranges are passed
     * in the same order.
     */
    ClearFocusTask(CameraView editor, boolean startFlag, Pair2 startRange, Pair2 endRange) {
        this.editor = editor;
        this.flag = startFlag;
        this.startRange = startRange;
        this.endRange = endRange;
    }

    @Override
    public void run() {
        WebView webView = this.editor.document.getHostView();
        this.editor.highlightArea(this.flag, this.startRange, this.endRange);
        webView.clearFocus();
    }
}
