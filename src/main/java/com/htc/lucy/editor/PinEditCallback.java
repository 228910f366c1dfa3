/*
 * Completion callback for a pin edit, run under OverlapLayer.mLock. If a context still exists, it
 * zeroes the move offset and sets the mode back to None. In debug builds it then logs the elapsed
 * time when that exceeds 20 ms.
 */
package com.htc.lucy.editor;

import java.util.Locale;

import com.htc.lucy.util.Logger2;

class PinEditCallback implements TaskCallback
{
    public void onComplete(){
        synchronized (OverlapLayer.mLock) {
            if (layer._context == null)
                return;
            layer._context.moveOffset.first = 0;
            layer._context.moveOffset.second = 0;
            layer._context.mode = EditMode.None;
            // Elapsed nanoseconds since construction; 20000000 ns is 20 ms.
            long l = System.nanoTime() - startTime;
            if (l > 20000000L && OverlapLayer.DEBUG){
                String s = String.format(Locale.US, "[OverlapLayer::pinEdit] spend %f ms", Double.valueOf(Double.valueOf((double)l).doubleValue() / 1000.0d / 1000.0d));
                Logger2.logDebug("Performance", s);
            }
            return;
        }
    }

    PinEditCallback(OverlapLayer overlaplayer, long l) {
        layer = overlaplayer;
        startTime = l;
    }
    final OverlapLayer layer;
    final long startTime;
}
