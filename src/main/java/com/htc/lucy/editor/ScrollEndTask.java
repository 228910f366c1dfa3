/*
 * Posted by EditorWebView with a 50 ms delay after a scroll change; it reports the final scrollY
 * and clears the view's pending-task reference.
 */
package com.htc.lucy.editor;

class ScrollEndTask implements Runnable {
    final EditorWebView owner;

    ScrollEndTask(EditorWebView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.scrollListener != null) {
            owner.scrollListener.onScrolled(owner.getScrollY());
        }
        owner.scrollRunnable = null;
    }
}
