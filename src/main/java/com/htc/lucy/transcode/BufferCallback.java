/*
 * Handles each buffer the video decoder outputs and feeds it to one encoder track. When cancel has
 * been requested, it clears the flag, releases the transcoder and returns false to end decoding.
 * Without a surface renderer, the bytes are copied into an encoder input buffer. With one, the
 * frame is drawn through the texture onto the encoder's input surface and progress is reported.
 */
package com.htc.lucy.transcode;

import android.media.MediaCodec;

import com.htc.media.codec.FrameCallback;

import java.nio.ByteBuffer;

class BufferCallback implements FrameCallback {
	final VideoTranscoder owner;
	final int trackIndex;

	BufferCallback(VideoTranscoder owner, int trackIndex) {
		this.owner = owner;
		this.trackIndex = trackIndex;
	}// BufferCallback

	@Override
	public boolean shouldRender(ByteBuffer buf) {
		return true;
	}// shouldRender

	@Override
	public boolean onOutputBuffer(ByteBuffer buf, MediaCodec.BufferInfo info) {
		boolean eos = false;
		if (owner.cancelled) {
			owner.cancelled = false;
			owner.release();
			eos = true;
		} else {
			if (owner.surfaceRenderer == null) {
				ByteBuffer[] buffers = owner.encoder.getInputBuffers2(trackIndex);
				// A negative index means no input buffer is free yet.
				int i = owner.encoder.dequeueInputBuffer2(trackIndex, 1000L);
				try {
					while (i < 0) {
						// Draining output lets the encoder free an input buffer.
						owner.encoder.encodeSampleData(trackIndex, -1, true, new MediaCodec.BufferInfo());
						i = owner.encoder.dequeueInputBuffer2(trackIndex, 1000L);
					}
					buffers[i].put(buf);
					owner.encoder.encodeSampleData(trackIndex, i, false, info);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				
					if (owner.listener != null)
						owner.listener.onProgress(owner.inputPath, info.presentationTimeUs / owner.durationUs);
					if(owner.textureRenderer!=null){
					owner.surfaceRenderer.makeCurrent();
					owner.textureRenderer.awaitNewImage();
					owner.textureRenderer.drawImage();
					// The renderer takes nanoseconds, so microseconds are multiplied by 1000.
					long nanos = info.presentationTimeUs * 1000;
					owner.surfaceRenderer.setPresentationTime(nanos);
					owner.surfaceRenderer.swapBuffers();
					}else{
						owner.surfaceRenderer.makeCurrent();
						 owner.surfaceRenderer.swapBuffers();
					}
				try {
					owner.encoder.encodeSampleData(trackIndex, -1, true, info);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}// if
		return !eos;
	}// onOutputBuffer

}// BufferCallback
