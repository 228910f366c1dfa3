package com.htc.media.texture;

import android.graphics.SurfaceTexture;
import android.util.Log;

/**
 * Manages a SurfaceTexture.  Creates the SurfaceTexture and a renderer, and provides
 * functions that wait for frames and render them.
 */
public class SurfaceTextureManager implements SurfaceTexture.OnFrameAvailableListener {
    private SurfaceTexture mSurfaceTexture;
    private GlRenderer mRenderer;

    private Object mFrameSync = new Object();
    private boolean mFrameAvailable;

    private boolean mVerbose = true;

    /**
     * Creates the renderer and a SurfaceTexture on the renderer's texture.
     */
    public SurfaceTextureManager() {
        mRenderer = new GlRenderer();
        mRenderer.init();
        if(mVerbose)
        Log.d("SurfaceTextureManager", "textureID=" + mRenderer.getTextureId());
        // The SurfaceTexture is bound to the renderer's texture, so init must run first to create
        // it.
        mSurfaceTexture = new SurfaceTexture(mRenderer.getTextureId());
        // Frames are signalled through onFrameAvailable, which pairs with awaitNewImage.
        mSurfaceTexture.setOnFrameAvailableListener(this);
    }

    /**
     * Returns the SurfaceTexture.
     */
    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }



    /**
     * Latches the next buffer into the texture, after the onFrameAvailable callback
     * has signaled that new data is available.
     */
    public void awaitNewImage() {
        // A missing frame fails fast: one 600 ms wait without a signal throws, and an interrupt is
        // rethrown unchecked.
        final int TIMEOUT_MS = 600;

        synchronized (mFrameSync) {
            while (!mFrameAvailable) {
                try {
                    // Wait for onFrameAvailable() to signal us.  Use a timeout to avoid
                    // stalling if it doesn't arrive.
                    mFrameSync.wait(TIMEOUT_MS);
                    if (!mFrameAvailable) {
                        throw new RuntimeException("Camera frame wait timed out");
                    }
                } catch (InterruptedException ie) {
                    throw new RuntimeException(ie);
                }
            }
            // Cleared before latching so each callback is consumed by exactly one awaitNewImage
            // call.
            mFrameAvailable = false;
        }

        // Latch the data.
        mRenderer.checkGlError("before updateTexImage");
        // updateTexImage must run on a thread where the GL context that owns the texture is
        // current.
        mSurfaceTexture.updateTexImage();
    }

    /**
     * Draws the current SurfaceTexture image with the renderer.
     */
    public void drawImage() {
        mRenderer.drawFrame(mSurfaceTexture);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        if (mVerbose) Log.d("SurfaceTextureManager", "new frame available");
        synchronized (mFrameSync) {
            // A second callback before the first was consumed means a buffer would be replaced
            // without being latched, so this throws rather than losing it silently.
            if (mFrameAvailable) {
                throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
            }
            mFrameAvailable = true;
            mFrameSync.notifyAll();
        }
    }
}
