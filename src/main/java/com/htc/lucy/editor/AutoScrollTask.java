/*
 * Self-reposting scroll loop for a MoveMode drag with auto-scroll on. Every 16 ms it scrolls by 40
 * while the touch stays in the bottom or top tenth of the layer. Leaving those bands, or failing
 * any check, clears autoScroll and ends the loop.
 */
package com.htc.lucy.editor;

class AutoScrollTask implements Runnable
{
    public void run(){
        if (layer._context != null &&
                layer._context.autoScroll &&
                layer._scrollCallback != null &&
                layer._context.mode == EditMode.MoveMode) {
            // With a height of 1000, touchY above 900 scrolls down 40 and touchY below about 100
            // scrolls up 40.
            if (layer._context.touchY > 0.9F * (float)layer.getHeight()) {
                layer._scrollCallback.onPositionChanged(0, 40);
                layer.postDelayed(this, 16L);
            }
            else if (layer._context.touchY < 0.100000024F * (float)layer.getHeight()) {
                layer._scrollCallback.onPositionChanged(0, -40);
                layer.postDelayed(this, 16L);
            }
            else {
                layer._context.autoScroll = false;
            }
        }else{
            if (layer._context != null)
                layer._context.autoScroll = false;
        }
    }

    AutoScrollTask(OverlapLayer overlaplayer) {
        layer = overlaplayer;
    }

    final OverlapLayer layer;
}
