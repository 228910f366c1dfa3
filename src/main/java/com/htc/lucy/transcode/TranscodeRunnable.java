/*
 * Body of the thread started by VideoTranscoder.startThread: runs transcode, then logs that it
 * ended.
 */
package com.htc.lucy.transcode;

import android.util.Log;

class TranscodeRunnable implements Runnable {

	final VideoTranscoder owner;

	TranscodeRunnable(VideoTranscoder owner) {
		this.owner = owner;
	}// TranscodeRunnable

	@Override
	public void run() {
		owner.transcode();
		Log.i("Lucy", "debug transcodeThread ended");
	}// run

}// TranscodeRunnable
