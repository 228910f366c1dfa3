package com.htc.media.codec;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * Both methods run on the thread inside MediaDecoder.start(). The return value of onOutputBuffer
 * is ignored.
 */
public interface FrameCallback {
    /**
     * called when decoder outputs byteBuffer
     * @param buffer
     * @param info
     */
    boolean onOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info);

    /**
     * check whether frame should be render or not
     * return true if we want to render
     */
    boolean shouldRender(ByteBuffer buffer);
}
