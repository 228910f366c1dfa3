/*
 * Completion callback for a move step, run under OverlapLayer.mLock. If a context exists, it
 * starts the auto-scroll runnable unless auto-scroll is already on. In debug builds it logs moves
 * that took longer than 20 ms since the start time it was given.
 */
package com.htc.lucy.editor;

import java.util.Locale;

import com.htc.lucy.util.Logger2;

class MoveCallback implements TaskCallback
{
    public void  onComplete(){
        synchronized (OverlapLayer.mLock) {
            if (layer._context == null)
                return;
            if (!layer._context.autoScroll) {
                // The flag is set before run() so that later completions do not start a second
                // loop while this one reposts itself.
                layer._context.autoScroll = true;
                runnable.run();
            }
            long l = System.nanoTime() - startTime;
            // 20000000 ns is 20 ms.
            if (l > 20000000L && OverlapLayer.DEBUG){
                String s = String.format(Locale.US, "[OverlapLayer::move] spend %f ms", Double.valueOf(Double.valueOf((double)l).doubleValue() / 1000.0d / 1000.0d));
                Logger2.logDebug("Performance", s);
            }
            return;
        }
    }

    MoveCallback(OverlapLayer layer, Runnable runnable, long startTime) {
        this.layer = layer;
        this.runnable = runnable;
        this.startTime = startTime;
    }
    final OverlapLayer layer;
    final Runnable runnable;
    final long startTime;
}
