/*
 * Receives each written sample's track index and presentation time.
 */
package com.htc.media.codec;

public interface SampleWriteListener {
    void onSampleWritten(int trackIndex, long ptsUsec);
}
