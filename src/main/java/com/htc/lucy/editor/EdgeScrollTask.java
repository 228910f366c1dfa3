/*
 * Scrolls the document while the viewfinder is dragged near the top or bottom edge, posting itself
 * again every 16 ms until the drag leaves those bands.
 */
package com.htc.lucy.editor;

class EdgeScrollTask implements Runnable {
    final ViewfinderListener listener;

    EdgeScrollTask(ViewfinderListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (this.listener.scrolling && this.listener.editor.scrollCallback != null) {
            // The bottom band is above 90% of the height, e.g. past 1800 on a 2000-pixel view, and
            // scrolls down by 40; the top band, below about 10%, scrolls up by 40.
            if (this.listener.moveY > ((float) this.listener.editor.getHeight()) * 0.9f) {
                this.listener.editor.scrollCallback.onPositionChanged(0, 40);
                this.listener.editor.postDelayed(this, 16);
            } else if (this.listener.moveY < ((float) this.listener.editor.getHeight()) * 0.100000024f) {
                this.listener.editor.scrollCallback.onPositionChanged(0, -40);
                this.listener.editor.postDelayed(this, 16);
            } else {
                // Clearing scrolling ends the loop and lets the next viewfinderMove start a new
                // one.
                this.listener.scrolling = false;
            }
        }
    }
}
