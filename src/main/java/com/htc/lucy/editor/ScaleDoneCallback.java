/*
 * Marks the current element as scaled when a scale task completes and, in debug builds, logs slow
 * scales.
 */
package com.htc.lucy.editor;

import java.util.Locale;

import com.htc.lucy.util.Logger2;

class ScaleDoneCallback implements TaskCallback {
    final OverlapLayer layer;
    final long startTime;

    ScaleDoneCallback(OverlapLayer overlaplayer, long startNanos) {
        layer = overlaplayer;
        startTime = startNanos;
    }

    @Override
    public void onComplete() {
        synchronized (OverlapLayer.mLock) {
            if (layer._context != null) {
                // Once set, a later tap or long press outside the overlap skips adjustOrder before
                // finishing.
                layer._context.scaled = true;
                if (OverlapLayer.DEBUG) {
                    long elapsed = System.nanoTime() - startTime;
                    // The time is logged only above the threshold. For example, 30,000,000 ns logs
                    // 30.000000 ms.
                    if (elapsed > 0x1312d00L) {
                        Logger2.logInfo("Performance", String.format(
                                Locale.US,
                                "[OverlapLayer::scale] spend %f ms",
                                Double.valueOf((double) ((double) elapsed / 1000d) / 1000d)));
                    }
                }
            }
        }
    }
}
