/*
 * Polls the renderer's WebView on the renderer's handler until the captured page is as tall as the
 * laid-out content, then passes that Picture to the renderer's listener.
 */
package com.htc.lucy.util;

import android.graphics.Canvas;
import android.graphics.Picture;

import com.htc.lib1.cc.widget.AlertDialogBuilder;
import com.htc.lucy.R;

import java.util.Locale;

class ContentCheckTask implements Runnable {
	final NotePreviewRenderer renderer;
	ContentCheckTask(NotePreviewRenderer renderer){
		this.renderer = renderer;
	}
	@Override
	public void run() {
		// stop() sets this flag, so any check already posted returns here without reporting.
		if(renderer.stopped) return;
		Canvas canvas = new Canvas();
		renderer.webView.draw(canvas);
		Picture aPicture = renderer.webView.capturePicture();
		Logger2.logDebug(NotePreviewRenderer.logTag, String.format(Locale.US,"delayCheckContentLoaded %d/%d", aPicture.getHeight(), renderer.webView.getContentHeight()));
		boolean bCheckPass = false;
		if(aPicture.getHeight() >= renderer.webView.getContentHeight() && renderer.webView.getContentHeight() > 0){
			bCheckPass = true;
			// The first passing check only reschedules, and the picture goes out on the next pass,
			// so the height must match on two runs 150 ms apart.
			if(renderer.firstCheckDone != true) {
				renderer.firstCheckDone = true;
				renderer.scheduleContentCheck();
			}
			else {
				Logger2.logDebug(NotePreviewRenderer.logTag, "The contentHeight match, start to share");
				renderer.retryCount = 0;
				if(renderer.listener!=null) renderer.listener.onPictureReady(aPicture);
			}
		}
		if(!bCheckPass){
			// The count is read before it is raised: runs that see 0 to 49 reschedule, and the run
			// that sees 50 gives the listener null and shows an alert.
			if(renderer.retryCount < 50){
				renderer.scheduleContentCheck();
			}
			else{
				renderer.listener.onPictureReady((Picture)null);
				new AlertDialogBuilder(renderer.context).setTitle(R.string.share_image_retry_fail_DBtitle)
				.setMessage(R.string.share_image_retry_fail_DBmessage)
				.show();
			}
			renderer.retryCount++;
		}
	}
}
