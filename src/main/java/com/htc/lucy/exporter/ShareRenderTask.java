/*
 * Runs on a worker thread to produce one page's share output. In HTML mode it asks the document
 * for a share height, scales that height, and renders the picture at it. Otherwise it captures the
 * page as text. In both cases it then posts a ShareFinishTask to the web view to continue the
 * export.
 */
package com.htc.lucy.exporter;

import android.graphics.Picture;

import com.htc.doc.layoutEngine.Document;
import com.htc.lucy.util.Logger2;

class ShareRenderTask implements Runnable {
	ShareRenderTask(PictureHandler owner, int vw, int vh, Picture pic) {
		this.owner = owner;
		width = vw;
		height = vh;
		picture = pic;
	}

	@Override
	public void run() {
		if (owner.controller.htmlMode) {
			int exportHeight = 0;
			Document doc = owner.controller.noteRenderer.getDocument();
			try {
				exportHeight = doc.getShareHeight(width, height);
				// The height scales with the picture's width over 540: width 1080 doubles it,
				// width 720 gives 4/3 of it. A share height of 0 falls back to longSide.
				exportHeight = (int) (exportHeight * (picture.getWidth() / 540f));
				// Truncation to int can also give 0. For example, a share height of 1 at width 270
				// gives 0.5, which becomes 0.
				if (exportHeight == 0)
					exportHeight = owner.controller.longSide;
			} catch (Exception err) {
				Logger2.logError("EXPORT", "Share height error: fall back to longSide");
				err.printStackTrace();
				exportHeight = owner.controller.longSide;
			}
			owner.controller.renderPicture(picture, owner.pageIndex,
					exportHeight);
		} else { // TextMode
			owner.controller.captureText(owner.pageIndex);
		}
		owner.controller.noteRenderer.getWebView().post(new ShareFinishTask(this));
	}

	final PictureHandler owner;
	final int width;
	final int height;
	final Picture picture;
}
