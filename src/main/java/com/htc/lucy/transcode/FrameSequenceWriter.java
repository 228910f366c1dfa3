/*
 * Builds a horizontal strip of video thumbnails and saves it as a JPEG. start creates a
 * FrameGrabber whose FrameGrabListener calls appendFrame once per frame and once with null at the
 * end. Each frame widens the strip by one frame width. The null call compresses the strip to
 * outputPath and reports the result to the SequenceCallback.
 */
package com.htc.lucy.transcode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.util.Log;
import android.view.TextureView;

import com.htc.media.FrameGrabber;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class FrameSequenceWriter {

	SequenceCallback callback = null;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Bitmap> frameCache = new HashMap<Integer, Bitmap>();
	Bitmap sequenceBitmap;
	/**
	 * Set when shouldContinue returns false; FrameGrabListener then stops appending.
	 */
	boolean finished = false;
	FrameGrabber grabber = null;
	private String outputPath;
	private int frameCount = 0;
	private static boolean bitmapReady = false;
	/**
	 * Once frameCount passes this limit, appendFrame returns false.
	 */
	private final int maxFrames = 40;

	public FrameSequenceWriter() {
		sequenceBitmap = null;
	}// FrameSequenceWriter
	

	public void setCallback(SequenceCallback callback) {
		this.callback = callback;
	}// setCallback

	public void start(Context context, TextureView tv, String videoPath, String outputPath) {
		this.outputPath = outputPath;
		grabber = new FrameGrabber(videoPath, new FrameGrabListener(this));
		grabber.setTargetSize(480, 272);
		grabber.init();
		grabber.decode();
	}// start

	boolean appendFrame(Bitmap bitmap) {
		// A null bitmap marks the end: the strip is written as JPEG at quality 75 and then
		// recycled.
		if (bitmap == null && sequenceBitmap != null) {
			FileOutputStream out = null;
			boolean written = false;
			try {
				Log.i("Lucy", "compress before");
				out = new FileOutputStream(outputPath);
				written = sequenceBitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
				Log.i("Lucy", "compress after");
				out.close();
				sequenceBitmap.recycle();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				written = false;
				e.printStackTrace();
				if (out != null) {
					try {
						out.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}// try
				} // if
			}// try
			if (callback != null && written) {
				Log.i("Lucy", "callback the file " + outputPath);
				// This is called only when the file was written completely.
				callback.onFileReady(outputPath);
			} else if (callback != null) {
				// Also reached when the output file could not be opened, since written is still
				// false.
				callback.onFailure(new IOException("cannot write " + outputPath));
			} // if
		} else if (bitmap == null) {
			Log.e("Lucy", "error null bmp when encoding jpeg seq");
		} else {
			boolean isVideoPortrait = false;
			if (bitmap.getWidth() < bitmap.getHeight()) {
				isVideoPortrait = true;
			}// if
			Bitmap targetBitmap = null;
			try {
				int videoWidth = 480;
				int videoHeight = 272;
				// Landscape frames are 480 by 272, and the new strip has room for one more frame
				// than frameCount.
				int sequenceWidth = videoWidth * (frameCount + 1);
				int sequenceHeight = videoHeight;
				if (isVideoPortrait) {
					videoWidth = 272;
					videoHeight = 480;
					sequenceWidth = videoWidth * (frameCount + 1);
					sequenceHeight = videoHeight;
				}// if

				bitmapReady = true;
				if(true == bitmapReady)
					targetBitmap = Bitmap.createBitmap(sequenceWidth, sequenceHeight, Bitmap.Config.ARGB_8888);
				if (targetBitmap == null)
					return false;
				Canvas canvas = new Canvas(targetBitmap);
				if (sequenceBitmap != null) {
					canvas.drawBitmap(sequenceBitmap, 0, 0, new Paint());
					sequenceBitmap.recycle();
				}// if
				// The new frame goes to the right of the copied strip: for the third landscape
				// frame, frameCount is 2, the strip is 1440 wide and the frame is drawn at x 960.
				canvas.drawBitmap(bitmap, (isVideoPortrait ? 272 : 480) * frameCount, 0, new Paint());
				sequenceBitmap = targetBitmap;
				frameCount++;
				if (callback != null) {
					finished = !callback.shouldContinue(frameCount);
				}// if
			} catch (OutOfMemoryError e) {
				Log.e("Lucy", "Unable to generate new bitmap. OutOfMemoryError.", e);
				// Forces the limit check below to fail, so this call returns false.
				frameCount = maxFrames + 1;
			}
			// The 41st appended frame is still drawn, but this call returns false.
			if (frameCount > maxFrames) {
				return false;
			} // if
		} // else
		return true;
	}// appendFrame

	final Bitmap extractThumbnail(Bitmap bitmap, int width, int height) {
		// Center-crops and scales to the target size, then recycles the source, so callers must
		// not use the source afterwards.
		Bitmap out = ThumbnailUtils.extractThumbnail(bitmap, width, height);
		bitmap.recycle();
		return out;
	}// extractThumbnail
}// FrameSequenceWriter
