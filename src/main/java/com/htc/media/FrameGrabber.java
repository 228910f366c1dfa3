/*
 * Pulls frames from a video file and hands each one to a listener as a rotated Bitmap. A
 * HandlerThread started in the constructor does all the GL work: init posts the helper setup,
 * decode posts the frame loop, and release posts the teardown, so they run in posting order on
 * that one thread. init should come before decode, because it reads the rotation and picks the
 * output size that the frame callback uses. Each decoded frame lands in a SurfaceTexture, is read
 * into a Bitmap through GLHelper, rotated and passed on. The listener's return value decides
 * whether decoding goes on.
 */
package com.htc.media;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.htc.lucy.egl.GLHelper;
import com.htc.lucy.util.NoteUtils;

import java.io.IOException;

public class FrameGrabber {
    static final String TAG = "FrameGrabber";
    
    HandlerThread mGLThread = null;
    private Handler mGLHandler = null;
    GLHelper mGLHelper = null;
    int mDefaultTextureID = 10001;
    /**
     * mOutFrameIndex is the 1-based index sent with each frame. It is never reset, so a second
     * decode continues the count.
     */
    int mWidth = 1280 , mHeight = 720,mOutFrameIndex=1;
    /**
     * Rotation from the video metadata, kept as text and parsed to an int for each frame.
     */
    String mRotationDegree = "0";
    OnFrameAvailabkeListener mFrameListener = null;
    private String mPath = null;
    /**
     * Frames arrive on the GL thread, with a pts that this class always sets to -1. The Bitmap is
     * recycled as soon as onFrameAvailable returns, so a listener that keeps it must copy it.
     */
    public interface OnFrameAvailabkeListener {
        /**
         * Notify client new frame come. Returning false stops decoding.
         */
        public boolean onFrameAvailable(Bitmap frame, long pts, int frame_index);

        public void onError();

        public void onFrameDecodeComplete();
        
    }


    /**
     * @param path set the path or url for prepare
     * @param listener the listener which receives the decoded frames
     */
    public FrameGrabber(String path, OnFrameAvailabkeListener listener) {
        mFrameListener = listener;
        if (!TextUtils.isEmpty(path))
            mPath = path.replace("file://", "");
        
        mGLHelper = new GLHelper();
        // The GL thread starts here and runs until release quits its looper.
        mGLThread = new HandlerThread(TAG); 
        mGLThread.start();
        mGLHandler = new Handler(mGLThread.getLooper());
        
    }

    public void setDataSource(String path) {
        if (!TextUtils.isEmpty(path))
            mPath = path.replace("file://", "");
    }

    /**
     * These values are replaced by init whenever the video's dimension metadata parses.
     */
    public void setTargetSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Initializes variables which need to be accessed in other methods 
     */
    public void init() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        if (null != retriever && !TextUtils.isEmpty(mPath)) {
            try {
                retriever.setDataSource(mPath);
            } catch (java.lang.Exception e) {
                e.printStackTrace();
            }
        }

        mRotationDegree = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

        // Missing rotation metadata means no rotation.
        if (null == mRotationDegree)
            mRotationDegree = "0";

        final int linitWidth = mWidth;
        final int limitHeight = mHeight;

        try {
            // The names are crossed: videoWidth holds the height key and videoHeight the width
            // key, so the test below is true for sources wider than they are tall. For example,
            // 1920x1080 metadata gives videoWidth 1080 and videoHeight 1920, so the output is
            // 480x272, while 1080x1920 gives 272x480. Missing metadata makes parseInt throw, which
            // keeps the earlier size.
            int videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

            if (videoHeight > videoWidth) {
                mWidth = 480;
                mHeight = 272;

            } else {
                mWidth = 272;
                mHeight = 480;
            }

        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }

        if (null != retriever)
            try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }

        // Setup runs on the GL thread with the size chosen just above.
        mGLHandler.post(new Runnable() {
            @Override
            public void run() {
                SurfaceTexture st = new SurfaceTexture(mDefaultTextureID);
                st.setDefaultBufferSize(mWidth, mHeight);
                mGLHelper.setup(st);
            }
        });

    }

    /**
     * Releases the GL helper and quits the GL thread
     */
    public void release() {
        // Queued behind any tasks already posted. Quitting the looper ends the thread and drops
        // tasks posted later.
        mGLHandler.post(new Runnable() {
            @Override
            public void run() {
                mGLHelper.release();
                mGLThread.quit();
            }
        });
    }

    /**
     * Start grab all frames
     */
    public void decode() {
        // mPath must have been set through the constructor or through setDataSource.
        if (TextUtils.isEmpty(mPath))
            throw new RuntimeException("Illegal State");

        mGLHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any exception from starting the decode, including a decoder that can't open the
                // path, is reported through onError.
                try {
                    getAllFramesImpl();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != mFrameListener)
                        mFrameListener.onError();
                }
            }
        });

    }

    public void getAllFramesImpl() throws IOException {
        // Runs on the GL thread. A fresh texture, SurfaceTexture and Surface form the decoder's
        // output target. If the decoder can't be built, all three are freed before the exception
        // is rethrown.
        final int textureId = mGLHelper.createTexture();
        final SurfaceTexture surfaceTexture = new SurfaceTexture(textureId);
        final Surface surface = new Surface(surfaceTexture);
        final VideoDecoder decoder;
        try {
            decoder = new VideoDecoder(mPath, surface);
        } catch (Exception e) {
            surface.release();
            surfaceTexture.release();
            GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
            throw e;
        }
        decoder.setFrameListener(mFrameListener);
        // SurfaceTexture delivers this callback on the looper of the thread that created it, here
        // the GL thread, so the GL calls inside run alongside the other GL work.
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {

            @Override
            public void onFrameAvailable(SurfaceTexture texture) {
                Log.i(TAG, "onFrameAvailable");
                mGLHelper.updateTexImage(surfaceTexture, textureId);
                // Each frame is read back at the size chosen in init, then rotated by the metadata
                // degrees.
                Bitmap outFrame = mGLHelper.getBitmap(mWidth, mHeight);
                outFrame = NoteUtils.rotateBitmap(outFrame, Integer.parseInt(mRotationDegree));
                boolean stop = false;
                // A false return from the listener ends decoding. With no listener set, decoding
                // keeps going.
                if (null != mFrameListener && !mFrameListener.onFrameAvailable(outFrame, -1, mOutFrameIndex++))
                    stop = true;
                outFrame.recycle();

                // On stop, the listener is told decoding is complete, and the decoder,
                // SurfaceTexture and Surface are released. Otherwise decoding resumes through
                // another startDecode call.
                if (true == stop) {
                    if (null != mFrameListener)
                        mFrameListener.onFrameDecodeComplete();
                    decoder.release();
                    surfaceTexture.release();
                    surface.release();
                } else
                    decoder.startDecode();
            }

        });
        // Starts the first round; later rounds are started from the frame callback.
        decoder.startDecode();
    }
    
    
}
