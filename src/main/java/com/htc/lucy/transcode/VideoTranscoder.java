/*
 * Re-encodes a video into an AVC file of 1280 by 720 at 10 Mbit/s and 30 fps on a background
 * thread. The constructor reads rotation and duration. start checks the paths and runs transcode
 * on a new thread, which sets up the encoder, its input surface and renderers, and a decoder that
 * sends frames to BufferCallback. cancel only sets a flag that BufferCallback checks on the next
 * buffer. The listener hears completion once: from TranscodeEncoderCallback on success, or from
 * release on failure or cancel.
 */
package com.htc.lucy.transcode;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.htc.media.codec.MediaDecoder;
import com.htc.media.codec.MediaEncoder;
import com.htc.media.texture.SurfaceRenderer;
import com.htc.media.texture.SurfaceTextureManager;

public class VideoTranscoder {
	private static boolean useSurface = true;
	private static boolean decodeEnabled = true;
	private MediaDecoder frameSource;
	MediaEncoder encoder;
	SurfaceRenderer surfaceRenderer;
	SurfaceTextureManager textureRenderer;
	boolean cancelled = false;
	String inputPath;
	private String outputPath;
	private Surface inputSurface;
	private Surface decoderSurface;
	private int rotation = 0;
	/**
	 * Clip length in microseconds, read from metadata; stays 0 if reading fails.
	 */
	float durationUs = 0;
	TranscodeListener listener = null;
	private Thread transcodeThread = null;

	public VideoTranscoder(String inputVideo, String output) {
		this.inputPath = inputVideo;
		this.outputPath = output;
		readMetadata();
	}// VideoTranscoder

	public void transcode() {
		try {
			encoder = new MediaEncoder(outputPath, 0);
			MediaFormat outputFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
			outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
			outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, 10000000);
			outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
			// Above KitKat, rotation is applied by swapping the frame size while the hint stays 0,
			// so a rotation of 90 gives 720 by 1280. Otherwise the hint carries the rotation and
			// the size stays 1280 by 720.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				encoder.setOrientationHint(0);
				if (rotation == 90 || rotation == 270) {
					outputFormat.setInteger(MediaFormat.KEY_WIDTH, 720);
					outputFormat.setInteger(MediaFormat.KEY_HEIGHT, 1280);
				} else {
					outputFormat.setInteger(MediaFormat.KEY_WIDTH, 1280);
					outputFormat.setInteger(MediaFormat.KEY_HEIGHT, 720);
				}
			} else {
				encoder.setOrientationHint(rotation);
				outputFormat.setInteger(MediaFormat.KEY_WIDTH, 1280);
				outputFormat.setInteger(MediaFormat.KEY_HEIGHT, 720);
			}
			// One key frame per second.
			outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
			int trackIndex = encoder.addTrack(outputFormat);
			// The surface path is set up only when the track was added.
			if (decodeEnabled && trackIndex >= 0) {
				inputSurface = encoder.createInputSurface(trackIndex);
				surfaceRenderer = new SurfaceRenderer(inputSurface);
				textureRenderer = new SurfaceTextureManager();
			}// if
			encoder.start();
			encoder.setCallback(new TranscodeEncoderCallback(this));
			frameSource = new MediaDecoder(inputPath, 0, 0);
			frameSource.selectVideoTrack();
			frameSource.setCallback(new BufferCallback(this, trackIndex));
			if (useSurface) {
				// Relies on textureRenderer from the block above. Decoded frames go to its
				// SurfaceTexture, which BufferCallback then draws onto the encoder surface.
				SurfaceTexture dummyTexture = textureRenderer.getSurfaceTexture();
				decoderSurface = new Surface(dummyTexture);
				frameSource.setSurface(decoderSurface);
				surfaceRenderer.makeCurrent();
			}// if
			frameSource.start();
			releaseSurfaces();
		} catch (Exception e) {
			e.printStackTrace();
			release();
		}// try
	}// transcode

	void release() {
		try {
			// Reports failure first; after a successful finish the listener is already null, so
			// nothing is sent.
			notifyListener(false);
			// Encoder and decoder share one try, so an exception from the encoder skips stopping
			// the decoder; surfaces are released in any case.
			if (encoder != null) {
				encoder.stop();
				encoder.release();
			}
			if (frameSource != null) {
				frameSource.stop();
				frameSource.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}// try
		releaseSurfaces();
	}// release

	/**
	 * The Surface fields are set to null after release, so a repeated call skips them.
	 */
	private void releaseSurfaces() {
		try {
			if (decoderSurface != null) {
				decoderSurface.release();
				decoderSurface = null;
			}
			if (textureRenderer != null && textureRenderer.getSurfaceTexture() != null) {
				textureRenderer.getSurfaceTexture().release();
			}
			if (surfaceRenderer != null) {
				surfaceRenderer.release();
			}
			if (inputSurface != null) {
				inputSurface.release();
				inputSurface = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}// try
	}// releaseSurfaces

	
	public void start() {
		if (TextUtils.isEmpty(inputPath) || TextUtils.isEmpty(outputPath)) {
			throw new IllegalArgumentException("no clips specified");
		}// if
		startThread();
	}// start

	public void cancel() {
		Log.d("Lucy", "user stop video transcode process");
		this.cancelled = true;
	}

	public void setListener(TranscodeListener listener) {
		this.listener = listener;
	}// setListener

	private void startThread() {
		Runnable r = new TranscodeRunnable(this);
		transcodeThread = new Thread(r);
		transcodeThread.start();
	}// startThread

	/**
	 * Valid only after start, which creates the thread.
	 */
	public void awaitFinish() throws InterruptedException {
		transcodeThread.join();
	}// awaitFinish

	void notifyListener(boolean ok) {
		if (listener != null) {
			listener.onComplete(ok, outputPath);
			// Clearing the listener makes onComplete fire at most once per listener set.
			listener = null;
		}// if
	}// notifyListener

	@SuppressLint("HTCSetDatasourceException")
	private void readMetadata() {
		MediaMetadataRetriever retriever = null;
		try {
			retriever = new MediaMetadataRetriever();
			retriever.setDataSource(inputPath);
			String rot = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// Duration is in milliseconds, so 12000 becomes 12,000,000 µs. A parse failure here
			// also leaves rotation at 0.
			float f = Float.parseFloat(duration);
			durationUs = f * 1000.f;
			rotation = Integer.parseInt(rot);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (retriever != null) {
					retriever.release();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}// readMetadata
}// VideoTranscoder
