/*
 * Reports a successful transcode when the encoder finishes all tracks; the end of a single track
 * is ignored.
 */
package com.htc.lucy.transcode;

class TranscodeEncoderCallback implements com.htc.media.codec.EncoderCallback {

	final VideoTranscoder owner;

	TranscodeEncoderCallback(VideoTranscoder owner) {
		this.owner = owner;
	}// TranscodeEncoderCallback

	@Override
	public void onTrackFinished(int trackIndex) {

	}// onTrackFinished

	@Override
	public void onAllTracksFinished() {
		owner.notifyListener(true);
	}// onAllTracksFinished

}// TranscodeEncoderCallback
