/*
 * Lets the caller cap the frame count and receive the saved strip or a failure.
 */
package com.htc.lucy.transcode;

public interface SequenceCallback {
	public boolean shouldContinue(int frames);
	public void onFileReady(String path);
	public void onFailure(Exception e);
}// SequenceCallback
