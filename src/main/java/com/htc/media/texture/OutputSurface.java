/*
 * Hands frames from a SurfaceTexture callback thread to a consumer thread. onFrameAvailable sets a
 * flag under mLock and wakes waiters, and awaitNewImage blocks until the flag is set, clears it,
 * then latches the frame with updateTexImage.
 */
package com.htc.media.texture;

import android.graphics.SurfaceTexture;
import android.util.Log;

public class OutputSurface implements SurfaceTexture.OnFrameAvailableListener
{
	private SurfaceTexture mSurfaceTexture;
	private boolean			mFrameAvailable;
	private Object			mLock = new Object();
	
	private GlErrorChecker mErrorChecker;
	public void awaitNewImage()
	{
        synchronized (mLock) {
            while (!mFrameAvailable){
                try {
                    // Waits in 2.5 s slices, logging and pausing 50 ms after each empty slice; it
                    // never gives up, and interrupts are swallowed so waiting continues.
                    mLock.wait(2500);
                    if (!mFrameAvailable) {
                    	Log.i("OutputSurface", "timeout to wait for new frame");
                    	Thread.sleep(50);
                    }
                } catch (InterruptedException ie) {
                    // keep waiting for the frame
                }
            }
            // Clearing the flag makes the next call wait for a fresh frame.
            mFrameAvailable = false;
        }
        
        // Latch the data.
        mErrorChecker.checkError("before updateTexImage");
        mSurfaceTexture.updateTexImage();
    }

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture)
	{
        Log.d("OutputSurface", "new frame available");
        synchronized (mLock) {
            if (mFrameAvailable) {
                throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
            }
            mFrameAvailable = true;
            mLock.notifyAll();
        }
	}

}
