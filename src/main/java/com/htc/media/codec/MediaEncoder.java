package com.htc.media.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import com.htc.lucy.util.AppConfig;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Encodes one track with MediaCodec and muxes it into a file. Every per-track array has length 1,
 * so a second addTrack throws ArrayIndexOutOfBoundsException. The order of calls is addTrack,
 * optionally createInputSurface, start, then encodeSampleData until an end-of-stream sample
 * finishes the track and closes the muxer.
 */
public class MediaEncoder {
    final static boolean DEBUG = AppConfig.debugMode;

    private static final String TAG = "MediaEncoder";
    private static final String TYPE_VIDEO = "video";

    private final String outputPath;
    private MediaMuxer muxer;
    private int outputFormat = MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4;

    private int[] muxerTrackIndices;
    private Object startLock = new Object();
    private Object trackLock = new Object();

    private int trackCount = 0;
    private String[] trackTypes;
    private MediaCodec[] codecs;
    private MediaFormat[] formats;
    private Object[] locks;
    private ByteBuffer[][] outputBuffers;
    private Surface[] inputSurfaces;
    private long[] lastPtsUs;
    private boolean[] trackFinished;
    private SampleWriteListener sampleListener;
    private EncoderCallback listener;
    private boolean released = false;

    private boolean muxerStarted = false;

    public void setCallback(EncoderCallback callback) {
        listener = callback;
    }

    /**
     * Create a MediaEncoder instance with the given output path and muxer
     * output format. The encoder holds a single track.
     *
     * @param path
     *            output path
     * @param format
     *            muxer output format
     * @throws IOException
     *             if failed to open the file as output target
     * @see MediaMuxer#MediaMuxer(String, int)
     */
    public MediaEncoder(String path, int format) throws IOException {
        // The literal 1 sizes every per-track array and the loop below; change them all together.
        this.trackCount = 0;
        formats = new MediaFormat[1];
        trackFinished = new boolean[1];
        codecs = new MediaCodec[1];
        muxerTrackIndices = new int[1];
        locks = new Object[1];
        outputBuffers = new ByteBuffer[1][];
        muxerStarted = false;
        released = false;
        inputSurfaces = new Surface[1];
        lastPtsUs = new long[1];
        trackTypes = new String[1];
        outputFormat = MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4;

        if (DEBUG)
            Log.d(TAG, "MediaEncoder constructed for " + path);
        outputPath = path;
        outputFormat = format;
        // Opens the output file; a failure is thrown as IOException.
        muxer = new MediaMuxer(outputPath, outputFormat);

        for (int i = 0; i < 1; i++) {
            // -1 marks a track not yet registered with the muxer. drainEncoder starts the muxer
            // only when no entry is -1.
            muxerTrackIndices[i] = -1;
            locks[i] = new Object();
        }
    }

    /**
     * Add a new track to the encoder instance. An encoder is created and
     * configured with the properties represented by the given MediaFormat.
     *
     * @return the index of the new track
     */
    public int addTrack(MediaFormat format) throws IOException {
        formats[trackCount] = format;

        String mime = format.getString(MediaFormat.KEY_MIME);
        MediaCodec codec = MediaCodec.createEncoderByType(mime);
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (RuntimeException e) {
            codec.release();
            throw e;
        }

        codecs[trackCount] = codec;

        trackFinished[trackCount] = false;
        trackTypes[trackCount] = (mime.startsWith(TYPE_VIDEO) ? "V" : "A");

        return trackCount++;
    }

    /**
     * Call between addTrack and start. A non-null surface also makes drainEncoder send end of
     * stream through signalEndOfInputStream.
     */
    public Surface createInputSurface(int trackIndex) {
        MediaCodec codec = codecs[trackIndex];
        inputSurfaces[trackIndex] = codec.createInputSurface();

        return inputSurfaces[trackIndex];
    }

    public ByteBuffer[] getInputBuffers2(int trackIndex) {
        MediaCodec codec = codecs[trackIndex];
        return codec.getInputBuffers();
    }

    public int dequeueInputBuffer2(int trackIndex, long timeoutUs) {
        MediaCodec codec = codecs[trackIndex];
        return codec.dequeueInputBuffer(timeoutUs);
    }

    /**
     * Queue the sample described by <code>info</code> to the encoder of the
     * given track (unless <code>isReady</code> is set), then drain the encoded
     * output to the muxer. The track is finished when <code>info</code>
     * carries the end-of-stream flag.
     *
     * @param trackIndex
     * @param inputIndex
     * @param isReady
     * @param info
     * @return always -1
     */
    public int encodeSampleData(int trackIndex, int inputIndex, boolean isReady, MediaCodec.BufferInfo info)
            throws InterruptedException {
        int inputBufIndex = -1;

        // After release, samples are logged and dropped.
        if (released) {
            Log.e(TAG, "Encoder has been releasing, should not accept any data now.");
        } else {
            String type = trackTypes[trackIndex];

            if (DEBUG)
                Log.i(TAG, "begin encodeSampleData trackIndex = " + trackIndex + " " + type + " " + hashCode());

            MediaCodec codec = codecs[trackIndex];
            if (codec != null) {
                boolean isEOS = ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0);

                // isReady=true skips queueing and only drains output.
                if (!isReady) {
                    if (isEOS) { // signal encoder to start EOS
                        if (DEBUG)
                            Log.d(TAG, "sending EOS to encoder trackType=" + type + " for " + outputPath);
                        try {
                            // A negative inputIndex makes the end-of-stream path dequeue its own
                            // buffer. An IllegalStateException is only logged, so the drain and
                            // finishTrack still run.
                            while (inputIndex < 0) {
                                inputIndex = codec.dequeueInputBuffer(10000);
                                if (inputIndex < 0) {
                                    drainEncoder(trackIndex, codec, false);
                                }
                            }
                            codec.queueInputBuffer(inputIndex, info.offset, info.size, info.presentationTimeUs,
                                    info.flags);
                        } catch (IllegalStateException e) {
                            Log.e(TAG, "e " + e + " " + type);
                        }
                    } else { // queue the sample data to the input buffer
                        // inputIndex must come from dequeueInputBuffer2, with the sample data
                        // already written into that buffer.
                        codec.queueInputBuffer(inputIndex, info.offset, info.size, info.presentationTimeUs, info.flags);
                    }
                }
                // drain encoding output data available from the codec
                drainEncoder(trackIndex, codec, isEOS);
                // finishTrack sets the codec to null, so later calls for this track do nothing.
                if (isEOS) {
                    finishTrack(trackIndex);
                }
            }
        }

        return inputBufIndex;
    }

    /* convinient method to set orientation hint */
    public void setOrientationHint(int degrees) {
        if (muxer != null) {
            muxer.setOrientationHint(degrees);
        }
    }

    public void start() {
        for (int i = 0; i < trackCount; i++) {
            MediaCodec codec = codecs[i];
            codec.start();
            outputBuffers[i] = codec.getOutputBuffers();
        }
    }

    /**
     * Stop the encoder
     *
     * @see MediaCodec#stop()
     */
    public void stop() {
        // Tracks already finished have a null codec and are skipped.
        for (int i = 0; i < trackCount; i++) {
            MediaCodec codec = codecs[i];
            if (codec != null) {
                codec.stop();
            }
        }
    }

    /**
     * Release the encoder
     *
     * @see MediaCodec#release()
     */
    public void release() {
        if (DEBUG)
            Log.d(TAG, "release");

        // released is set and startLock notified first, so a drain waiting for the muxer to start
        // wakes up.
        released = true;
        synchronized (startLock) {
            startLock.notifyAll();
        }

        for (int i = 0; i < trackCount; i++) {
            MediaCodec codec = codecs[i];
            if (codec != null) {
                codec.release();
            }
        }

        if (muxer != null) {
            // If the muxer never started, stop() throws; that is logged and muxer.release() still
            // runs. After finishTrack has closed the muxer, muxer is null and this block does
            // nothing.
            try {
                muxer.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "Muxer has not been started.");
                e.printStackTrace();
            }
            muxer.release();
            muxer = null;
            muxerStarted = false;
        }
    }

    /**
     * Signal EOS and finish the encoding process on a specific track whose
     * index is <code>trackIndex</code>
     *
     * @param trackIndex
     *            the index of a target track that encoding process is to be
     *            finished
     */
    private void finishTrack(int trackIndex) {
        MediaCodec codec = codecs[trackIndex];

        if (DEBUG)
            Log.d(TAG, "finishEncoding for track " + trackTypes[trackIndex] + " " + hashCode() + " for " + outputPath);

        if (codec != null) {
            codec.stop();
            codec.release();
            codecs[trackIndex] = null;
        }

        if (listener != null) {
            listener.onTrackFinished(trackIndex);
        }

        synchronized (trackLock) {
            trackFinished[trackIndex] = true;

            for (int i = 0; i < trackCount; i++) {
                if (trackFinished[i]) {
                    if (i == trackCount - 1 && muxer != null) {
                        if (DEBUG)
                            Log.d(TAG, "releasing muxer objects");
                        // A muxer that never started throws here; that is logged and release still
                        // runs.
                        try {
                            muxer.stop();
                        } catch (IllegalStateException e) {
                            Log.e(TAG, "IllegalStateException caught");
                        }
                        muxer.release();
                        muxer = null;

                        if (listener != null) {
                            listener.onAllTracksFinished();
                        }
                        break;
                    }
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Extract all pending output data from the specified encoder, and write it
     * to the muxer as to compose the output file.
     *
     * @param trackIndex
     * @param codec
     *            the target encoder whose pending output data to be extracted
     *            from
     * @param endOfStream
     *            send EOS flag to the encoder if <code>true</code>
     */
    private void drainEncoder(int trackIndex, MediaCodec codec, boolean endOfStream) throws InterruptedException {
        final int TIMEOUT_USEC = 10000;

        if (DEBUG)
            Log.d(TAG, "drainEncoder(" + endOfStream + ")");

        // Surface-input encoders take end of stream from this call rather than from a flagged
        // input buffer.
        if (endOfStream && inputSurfaces[trackIndex] != null) {
            if (DEBUG)
                Log.d(TAG, "sending EOS to encoder (video)");
            codec.signalEndOfInputStream();
        }

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();
        while (true) {
            int encoderStatus = codec.dequeueOutputBuffer(info, TIMEOUT_USEC);

            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    break; // out of while
                } else {
                    if (DEBUG)
                        Log.d(TAG, "no output available, spinning to await EOS");
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                encoderOutputBuffers = codec.getOutputBuffers();

            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Each codec reports its format once; a second report after the muxer started is
                // fatal.
                if (muxerStarted) {
                    throw new RuntimeException("format changed twice");
                }

                // should happen before receiving buffers, and should only
                // happen once
                MediaFormat newFormat = codec.getOutputFormat();
                if (DEBUG)
                    Log.d(TAG, "encoder output format changed: " + newFormat);

                // register all tracks first...
                int result = muxer.addTrack(newFormat);
                muxerTrackIndices[trackIndex] = result;

                // if all tracks are ready, start the muxer
                for (int i = 0; i < trackCount; i++) {
                    if (muxerTrackIndices[i] == -1) {
                        break;
                    }

                    if (i == trackCount - 1) {
                        muxer.start();
                        muxerStarted = true;
                    }
                }

                // we should wait here until all tracks are registered
                synchronized (startLock) {
                    try {
                        if (!muxerStarted) {
                            startLock.wait(TIMEOUT_USEC * 3 / 2);
                        } else {
                            startLock.notifyAll();
                        }
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        throw e1;
                    }

                    if (!muxerStarted) {
                        break;
                    }
                }
            } else if (encoderStatus < 0) {
                if (DEBUG)
                    Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            } else { // encoderStatus >= 0
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }

                // Config data already reached the muxer through the format. A size of 0 skips the
                // write, but the buffer is still released.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the
                    // muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status. Ignore it.
                    if (DEBUG)
                        Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    info.size = 0;
                }

                if (DEBUG)
                    Log.i(TAG, "buffer from encoder - size:" + info.size + " pts: " + info.presentationTimeUs);

                if (info.size != 0) {
                    if (!muxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // adjust the ByteBuffer values to match BufferInfo
                    ((Buffer) encodedData).position(info.offset);
                    ((Buffer) encodedData).limit(info.offset + info.size);

                    int muxerTrackIndex = muxerTrackIndices[trackIndex];

                    // write encoded data to muxer, keeping timestamps increasing
                    if (info.presentationTimeUs < lastPtsUs[trackIndex]) {
                        info.presentationTimeUs = lastPtsUs[trackIndex] + 1000000 / 30;
                    }
                    String type = trackTypes[trackIndex];
                    muxer.writeSampleData(muxerTrackIndex, encodedData, info);
                    if (DEBUG)
                        Log.d(TAG, "sent " + " type=" + type + " " + info.size + " bytes" + " to muxer");

                    if (sampleListener != null) {
                        sampleListener.onSampleWritten(trackIndex, info.presentationTimeUs);
                    }
                    lastPtsUs[trackIndex] = info.presentationTimeUs;
                    if (DEBUG)
                        Log.d(TAG, "sent (" + type + ")" + info.presentationTimeUs + " pts ");
                }

                codec.releaseOutputBuffer(encoderStatus, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // An unexpected end of stream is only logged; the loop still exits.
                    if (!endOfStream) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                    } else {
                        if (DEBUG)
                            Log.d(TAG, "end of stream reached");
                    }

                    break; // out of while
                }

            }
        }
    }
}
