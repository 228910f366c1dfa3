/*
 * Decodes one track of a media file. The constructor opens a MediaExtractor on the path, and the
 * caller picks a track by index or the first video track. start() then creates and configures a
 * MediaCodec for that track and runs a blocking loop on the calling thread: it feeds extracted
 * samples in and passes decoded frames to the surface and/or the registered FrameCallback. stop(),
 * called from another thread, raises a volatile flag that ends the loop and stops the codec.
 * release() frees the codec and extractor, but only after stop or a configure error.
 */
package com.htc.media.codec;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.Surface;

import com.htc.lucy.util.AppConfig;
import com.htc.media.texture.OutputSurface;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaDecoder {
    /**
     * Every verbose log below is gated on this flag; logs written without the check always appear.
     */
    private static final boolean DEBUG = AppConfig.debugMode;

    private static final String TAG = "MediaDecoder";
    private static final String TYPE_VIDEO = "video/";
    private static final String TYPE_AUDIO = "audio/";

    // use a Google software decoder instead of the default one for the mime type
    private static final int FLAG_SW_ONLY = 1;

    // decoder states
    private static final int MEDIACODEC_UNINITIALIZED = 0;
    /**
     * These states are only compared for equality, so the gaps between the numbers carry no
     * meaning.
     */
    private static final int MEDIACODEC_CONFIGURED = 1;
    private static final int MEDIACODEC_EXECUTING = 2;
    private static final int MEDIACODEC_STOPPED = 4;
    private static final int MEDIACODEC_RELEASED = 5;
    private static final int MEDIACODEC_ERROR = 7;

    /**
     * Shared by all instances and guarded by LOCK; release decrements it for each non-audio
     * decoder that is not in the error state.
     */
    private static int activeCodecCount = 0;
    private static int maxActiveCodecs = 4;

    private static Object LOCK = new Object();

    private final MediaExtractor extractor;
    /**
     * When null, decodeLoop hands every output buffer straight to the surface, rendering only if a
     * surface is set.
     */
    FrameCallback callback = null;
    private Surface surface;
    private OutputSurface renderer;
    private final String sourcePath;

    private MediaCodec codec;
    /**
     * Stays -1 until selectTrack runs; configureCodec then returns false, so start throws.
     */
    private int trackIndex = -1;
    private int state = MEDIACODEC_UNINITIALIZED;
    private boolean paused = false;
    /**
     * Set to the extractor's track format on selection, then replaced by the codec's format when
     * the codec reports a format change.
     */
    private MediaFormat outputFormat = null;
    private int errorCode = -1;
    private boolean ready = true;
    private boolean isAudio = false;
    private boolean configured = false;
    private boolean released = false;
    /**
     * Volatile because stop sets it on another thread while decodeLoop polls it on each pass.
     */
    private volatile boolean stopping = false;
    private int flags = 0;
    /**
     * Degrees read from the file's metadata; stays 0 for audio, for paths starting with "http", or
     * when the value is missing.
     */
    private int rotation = 0;
    private int instanceId = 0;

    private long startTimeUs = 0;
    private int frameCount = 0;

    /**
     * setDataSource can throw IOException here, so a failed open never yields an instance; id only
     * tags log lines.
     */
    public MediaDecoder(String sourceMediaPath, int prop, int id) throws IOException {
        if (DEBUG)Log.i(TAG, "create MediaDecoder " + id);

        instanceId = id;
        sourcePath = sourceMediaPath;
        flags = prop;
        extractor = new MediaExtractor();
        if (DEBUG)Log.i(TAG,"\t init mMediaExtractor (setDataSource)");
        extractor.setDataSource(sourcePath);
        if (DEBUG)Log.i(TAG,"\t init mMediaExtractor (setDataSource end)");
    }

    /**
     * register a callback interface to receive output buffer
     * @param callback
     */
    public void setCallback(FrameCallback callback) {
        this.callback = callback;
    }

    /**
     * specify the surface to be bound with instance of MediaCodec
     * @param surface
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public int getTrackCount() {
        return extractor == null ? 0 : extractor.getTrackCount();
    }

    /**
     * get
     * - MediaFormat.KEY_MIME
     * - MediaFormat.KEY_DURATION
     * - MediaFormat.KEY_FRAME_RATE
     * - MediaFormat.KEY_WIDTH
     * - MediaFormat.KEY_HEIGH
     * - MediaFormat.KEY_BIT_RATE
     */
    public MediaFormat getTrackFormat(int trackIndex) {
        return extractor == null ? null : extractor.getTrackFormat(trackIndex);
    }

    public String getTrackMime(int trackIndex) {
        MediaFormat format = getTrackFormat(trackIndex);
        return format == null ? null : format.getString(MediaFormat.KEY_MIME);
    }

    /**
     * Records the index and its format for configureCodec; does nothing when the extractor is
     * null.
     */
    public void selectTrack(int trackIndex) {
        if (extractor != null) {
            extractor.selectTrack(trackIndex);
            this.trackIndex = trackIndex;
            outputFormat = extractor.getTrackFormat(trackIndex);
        }
    }

    /**
     * Picks the first track whose mime starts with "video/", e.g. tracks [audio/mp4a-latm,
     * video/avc] select index 1; returns false if none.
     */
    public boolean selectVideoTrack() {
        return selectTrackByMime(TYPE_VIDEO);
    }

    /**
     * Needs a selected track and, if wanted, the surface and callback set first; the call blocks
     * until end of stream or stop.
     */
    public void start() throws IOException {
        if (!configureCodec()) {
            throw new IllegalStateException("Please check the configuration sequence");
        }

        state = MEDIACODEC_EXECUTING;
        codec.start();
        decodeLoop();
    }

    public void stop() {
        if (codec == null) {
            throw new IllegalStateException("Please check the configuration sequence");
        }

        // The ERROR state is kept rather than overwritten, so release still accepts the decoder
        // afterwards.
        if (state == MEDIACODEC_EXECUTING || state == MEDIACODEC_ERROR) {
            // Set before codec.stop so the loop treats the IllegalStateException from its next
            // codec call as a normal exit.
            stopping = true;
            if (state != MEDIACODEC_ERROR) {
                state = MEDIACODEC_STOPPED;
            }
            if (DEBUG)Log.i(TAG, "stop MediaCodec  " + instanceId);
            codec.stop();
        }
        else {
            throw new IllegalStateException("called stop before start");
        }
    }

    public void release() {
        Log.i(TAG, "release  mDecoderState = " + state + " " + instanceId);
        synchronized (LOCK) {
            if(!isAudio && state != MEDIACODEC_ERROR) {
                -- activeCodecCount;
                Log.v(TAG, "\t current video release codec count: " + activeCodecCount + " " + instanceId);
            }
        }

        // Accepted only after stop or a configure failure; otherwise this throws, after the
        // counter above has already been changed.
        if (state == MEDIACODEC_STOPPED || state == MEDIACODEC_ERROR) {
            Log.i(TAG, "release MediaCodec " + instanceId);

            codec.release();
            extractor.release();
            state = MEDIACODEC_RELEASED;
        } else {
            if (DEBUG) Log.i(TAG, "release  error " + instanceId);
            throw new IllegalStateException("called release before stop");
        }
    }

    // select track with the given mime-type string
    private boolean selectTrackByMime(final String mimeType) {
        boolean found = false;
        if (extractor != null) {
            final int n = getTrackCount();
            for (int i = 0; i < n; i++) {
                String mime = getTrackMime(i);
                if (mime != null && mime.startsWith(mimeType)) {
                    selectTrack(i);
                    found =true;
                    break;
                }
            }
            if (!found) {
                Log.e(TAG, "\t no corresponding track found in the souce media");
            }
        } else {
            Log.e(TAG, "\t MediaExtractor is not initialized");
        }
        return found;
    }

    /**
     * Skips encoders and returns the first decoder whose name contains the substring and whose
     * supported type occurs within the mime, e.g. "video/avc"; null if none matches.
     */
    private String findGoogleDecoder(String mime) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (mime.contains(type) && codecInfo.getName().contains("google")) {
                    return codecInfo.getName();
                }
            }
        }
        return null;   // No google decoder found
    }

    @SuppressLint("HTCSetDatasourceException")
    private boolean configureCodec() throws IOException {
        if (-1 == trackIndex) {
            return false;
        }

        String mime = getTrackMime(trackIndex);
        if (mime != null) {
            // If the mime is null, isAudio keeps its previous value.
            isAudio = mime.startsWith(TYPE_AUDIO);
        }
        // query rotation only for video file in local storage
        if (!isAudio && !sourcePath.startsWith("http")) {
            Log.i(TAG, "\t begin MediaMetadataRetriever " + instanceId);
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(sourcePath);
                String value = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                Log.i(TAG, "\t end MediaMetadataRetriever");
                // The retriever gives the rotation as text, e.g. "90" parses to 90.
                if (value != null)
                    rotation = Integer.parseInt(value);
            } finally {
                mmr.release();
            }
        }

        try {
            // Bit 0 of the constructor's prop chooses between looking up a codec by name and the
            // platform default for the mime.
            if ((flags & FLAG_SW_ONLY) > 0) {
                codec = MediaCodec.createByCodecName(findGoogleDecoder(mime));
            } else {
                codec = MediaCodec.createDecoderByType(mime);
            }
        } catch(Exception e) {
            // Any creation failure returns false, so start throws IllegalStateException instead of
            // the codec's own exception.
            Log.e(TAG, "failed to create MediaCodec instance " + instanceId);
            return false;
        }

        if (codec != null) {
            Log.i(TAG, "\t codec name: "+ codec.getName());
            if(DEBUG)Log.i(TAG, "\t createDecoder mSurface = " + surface);
            try {
                // With a null surface the codec outputs into ByteBuffers that the callback can
                // read; with a surface, frames go to it on release.
                codec.configure(getTrackFormat(trackIndex), surface, null, 0);
            } catch (Exception e) {
                // Marking ERROR lets stop and release still clean up a codec that was created but
                // not configured.
                state = MEDIACODEC_ERROR;
                Log.e(TAG, "failed to configure MediaCodec instance " + instanceId);
                return false;
            }
            state = MEDIACODEC_CONFIGURED;
        } else {
            return false;
        }
        return true;
    }

    ByteBuffer[] inputBuffers = null;
    ByteBuffer[] outputBuffers = null;
    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /**
     * Runs until the codec outputs end of stream or stopping is set. Each pass queues at most one
     * input sample, then takes at most one output buffer.
     */
    private void decodeLoop() {
        final MediaCodec codec = this.codec;
        final MediaExtractor extractor = this.extractor;

        // Local arrays are used here; the output array is refreshed when the codec reports
        // INFO_OUTPUT_BUFFERS_CHANGED.
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();

        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean isEOS = false;
        // Latest timestamp among the samples queued, used to recognise the final output frame.
        long lastSampleTime = -1;

        try {
        while (!stopping) {
            /******** Input *********/
            if(!isEOS) {
                // Waits up to 10000 µs (10 ms) for a free input buffer; a negative index just
                // skips input this pass.
                int inIndex = codec.dequeueInputBuffer(10000);
                if(inIndex >= 0) {
                    ByteBuffer buffer = inputBuffers[inIndex];

                    int sampleSize = extractor.readSampleData(buffer, 0);
                    if(DEBUG) Log.d(TAG, "InputBuffer readSampleData " + trackIndex + " " + extractor.getSampleTime() +" "+ sampleSize);

                    // A negative size means the extractor has no more samples, so an empty
                    // end-of-stream buffer is queued once and input stops.
                    if (sampleSize < 0) {
                        if(DEBUG) Log.d(TAG, "InputBuffer BUFFER_FLAG_END_OF_STREAM");

                        if(DEBUG) Log.d(TAG, "InputBuffer queue EOS for " + trackIndex);
                        codec.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        isEOS = true;
                    } else {
                        lastSampleTime = Math.max(lastSampleTime, extractor.getSampleTime());
                        codec.queueInputBuffer(inIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }

            /******** Output *********/
            int outIndex = codec.dequeueOutputBuffer(info, 10000);
            // Negative status codes are handled by the named cases; any other value is a valid
            // index into outputBuffers.
            switch (outIndex) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                if(DEBUG)Log.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                outputBuffers = codec.getOutputBuffers();
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                if(DEBUG)Log.d(TAG, "New format " + codec.getOutputFormat());
                outputFormat = codec.getOutputFormat();
                break;
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                if(DEBUG)Log.d(TAG, "dequeueOutputBuffer timed out!");
                break;
            default:
                ByteBuffer buffer = outputBuffers[outIndex];
                if(DEBUG)Log.i(TAG, "info.presentationTimeUs  = " + info.presentationTimeUs);
                if(DEBUG)Log.d(TAG, "OutputBuffer pts = " + info.presentationTimeUs + " isEOS "+ isEOS);
                // The output whose pts equals the latest queued sample time is treated as the final one.
                // For example, a last sample at 3000000 µs ends the loop when the 3000000 µs frame
                // comes out.
                if(isEOS && info.presentationTimeUs == lastSampleTime) {
                    info.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                }

                // Releasing with render true sends the frame to the surface; with no surface the
                // frame is dropped.
                if (callback == null) {
                    // if no callback, render to surface
                    codec.releaseOutputBuffer(outIndex, surface != null);
                } else if(callback.shouldRender(buffer)){   // render offscreen buffer
                    if(renderer != null) {
                        codec.releaseOutputBuffer(outIndex, surface != null);
                        // The renderer must receive the frame just rendered before the callback
                        // runs, so the callback sees the new image.
                        renderer.awaitNewImage();
                        callback.onOutputBuffer(buffer, info);
                    } else if(renderer == null && surface != null) {
                        codec.releaseOutputBuffer(outIndex, true);
                        callback.onOutputBuffer(buffer, info);
                    } else if(renderer == null && surface == null){
                        // With no surface or renderer the callback reads the buffer before it is
                        // returned to the codec; the release is skipped while stopping because the
                        // codec may already be stopped.
                        callback.onOutputBuffer(buffer, info);
                        if (!stopping) {
                            codec.releaseOutputBuffer(outIndex, false);
                        }
                    }
                } else {
                    // Frames the callback rejects are returned without rendering and never reach
                    // onOutputBuffer.
                    codec.releaseOutputBuffer(outIndex, false);
                }
                break;
            }

            // All output buffers decoded
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                if(DEBUG)Log.d(TAG, "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                break;
            }
        }
        } catch (IllegalStateException e) {
            // Codec calls fail once stop() has stopped the codec mid-loop; that case ends the loop
            // quietly, and any other failure is rethrown.
            if (!stopping) {
                throw e;
            }
        }
    }
}
