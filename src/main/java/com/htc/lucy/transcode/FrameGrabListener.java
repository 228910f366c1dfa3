/*
 * Receives frames from FrameGrabber and passes them to FrameSequenceWriter. Each frame is scaled
 * to a portrait or landscape thumbnail and appended. The end of decoding appends null so the
 * writer saves its strip, and errors are reported through the writer's callback.
 */
package com.htc.lucy.transcode;

import android.graphics.Bitmap;
import android.util.Log;

import com.htc.media.FrameGrabber;

class FrameGrabListener implements FrameGrabber.OnFrameAvailabkeListener {

	final FrameSequenceWriter writer;

	FrameGrabListener(FrameSequenceWriter writer) {
		this.writer = writer;
	}// FrameGrabListener

	@Override
	public boolean onFrameAvailable(Bitmap bmp, long timeNs, int index) {
		Log.i("Lucy", "onFrameAvailable index = " + index);
		// Stops appending once the callback has declined more frames.
		if (writer.finished)
			return false;
		Bitmap thumb;
		if (bmp.getWidth() < bmp.getHeight()) {
			thumb = writer.extractThumbnail(bmp, 272, 480);
		} else {
			thumb = writer.extractThumbnail(bmp, 480, 272);
		}
		return writer.appendFrame(thumb);
	}// onFrameAvailable

	@Override
	public void onFrameDecodeComplete() {
		writer.appendFrame(null);
		if (writer.grabber != null)
			writer.grabber.release();
	}// onFrameDecodeComplete

	@Override
	public void onError() {
		if (writer.callback != null)
			writer.callback.onFailure(new Exception("Frame grab fail"));
		if (writer.grabber != null)
			writer.grabber.release();
	}// onError

}// FrameGrabListener
