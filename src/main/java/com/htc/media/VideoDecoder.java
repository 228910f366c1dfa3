/*
 * Decodes the first video track of a file onto a caller's Surface one frame at a time. The
 * constructor selects the track and starts a decoder configured for that Surface. Each
 * startDecode() call feeds samples to the codec until one output buffer holding data has been
 * released for rendering. At the end of the stream it notifies the listener and releases
 * everything itself. The released flag turns any later startDecode() or release() call into a
 * no-op, so the freed codec is never touched again.
 */
package com.htc.media;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes the video track of a file onto a Surface, one frame per startDecode() call, so the
 * caller can read each frame back before asking for the next.
 */
class VideoDecoder {
    /**
     * Both dequeue calls wait at most 10000 microseconds (10 ms), so the loop keeps alternating
     * between feeding input and draining output rather than blocking on either.
     */
    private static final long TIMEOUT_US = 10000;

    private final MediaExtractor extractor = new MediaExtractor();
    private final MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private FrameGrabber.OnFrameAvailabkeListener listener;
    /**
     * Set once the end-of-stream marker has been queued; from then on the loop only drains output.
     */
    private boolean inputDone;
    private boolean released;

    VideoDecoder(String path, Surface surface) throws IOException {
        extractor.setDataSource(path);
        MediaFormat format = null;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat f = extractor.getTrackFormat(i);
            String mime = f.getString(MediaFormat.KEY_MIME);
            // Only the first track whose MIME type starts with video/ is selected, so audio and
            // other tracks are never read.
            if (mime != null && mime.startsWith("video/")) {
                extractor.selectTrack(i);
                format = f;
                break;
            }
        }
        // The extractor is released here because the constructor throws, and no instance is left
        // to release it later.
        if (format == null) {
            extractor.release();
            throw new IOException("no video track in " + path);
        }
        codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, surface, null, 0);
        codec.start();
    }

    void setFrameListener(FrameGrabber.OnFrameAvailabkeListener listener) {
        this.listener = listener;
    }

    /**
     * Feeds input until one frame is rendered to the surface; at the end of the stream the
     * listener hears onFrameDecodeComplete and the decoder is released.
     */
    void startDecode() {
        if (released) {
            return;
        }
        while (true) {
            if (!inputDone) {
                int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    ByteBuffer buffer = codec.getInputBuffer(inIndex);
                    int size = extractor.readSampleData(buffer, 0);
                    // A negative size means the extractor has no samples left, so an empty buffer
                    // flagged as end of stream is queued instead.
                    if (size < 0) {
                        codec.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outIndex >= 0) {
                boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // A buffer with zero bytes, such as a bare end-of-stream buffer, is handed back
                // without being drawn to the surface.
                boolean render = info.size != 0;
                codec.releaseOutputBuffer(outIndex, render);
                if (end) {
                    if (listener != null) {
                        listener.onFrameDecodeComplete();
                    }
                    release();
                    return;
                }
                if (render) {
                    // the surface's frame-available callback takes it from here
                    return;
                }
            }
        }
    }

    void release() {
        if (released) {
            return;
        }
        released = true;
        codec.stop();
        codec.release();
        extractor.release();
    }
}
