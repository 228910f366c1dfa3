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
				// Integer division: a width under 540 gives 0, which makes exportHeight 0 and
				// falls back to longSide. Example: width 1080 gives 2, doubling the height.
				int fix = picture.getWidth() / 540;
				exportHeight *= fix;
				if (exportHeight == 0)
					exportHeight = owner.controller.longSide;
			} catch (Exception err) {
				Logger2.logError("EXPORT", "Fatal Share Error: stop share");
				err.printStackTrace();
				return;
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
