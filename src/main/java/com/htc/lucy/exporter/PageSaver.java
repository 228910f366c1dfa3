/*
 * Writes each rendered page bitmap as a JPEG in the controller's export directory and then reports
 * it. The file name joins the note title, the current time and the page index, and is trimmed to
 * at most 255 bytes. The final partial page is cropped to the note's remaining height. Each saved
 * file is added to the controller's image list, and a SaveCompleteTask is posted to the web view
 * so the listener is told on that thread.
 */
package com.htc.lucy.exporter;

import android.graphics.Bitmap;

import com.htc.doc.layoutEngine.paging.PageConsumer;
import com.htc.lucy.R;
import com.htc.lucy.util.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

class PageSaver implements PageConsumer {
	PageSaver(NoteShareController pthis, int totalHeight, int pageCount) {
		controller = pthis;
		this.totalHeight = totalHeight;
		this.pageCount = pageCount;
	}

	@Override
	public boolean onPage(Bitmap pic, int index) {
		try {
			long now = System.currentTimeMillis();
			String title = controller.noteRenderer.getNote().getTitle();
			if (title == null || title.length() <= 0)
				title = controller.context.getString(R.string.note_default_title);
			// strip characters that are not allowed in file names
			title = title.replaceAll(
					"[+/~!@#$%^&*{}?<>:|\"\\/\\\\]",
					"");
			title = NoteShareController.removeSurrogates(title);
			String outName = title + String.format(Locale.US, "_%d_part%d.jpg", now, index);
			// keep the file name within 255 bytes by trimming the title
			byte[] nameBytes = outName.getBytes();
			// Example: for a 260-byte name, characters are dropped from the end of the title until
			// at least 5 bytes are gone. The byte counts come from getBytes with the platform
			// default charset.
			if (nameBytes.length > 255) {
				int deleteLen = nameBytes.length - 255;
				while (deleteLen > 0) {
					int lastCharIndex = title.length() - 1;
					deleteLen -= title.substring(lastCharIndex).getBytes().length;
					title = title.substring(0, lastCharIndex);
				}
				// Re-attaches the suffix that starts at the second-to-last underscore, for example
				// "_123_part2.jpg", so underscores inside the title do not matter.
				outName = title + outName.substring(outName.lastIndexOf("_", outName.lastIndexOf("_") - 1), outName.length());
			}
			File out = new File(controller.exportDir, outName);
			FileOutputStream os = new FileOutputStream(out);
			boolean recyleRequired = false;
			// Each page covers twice longSide in height. Example: with longSide 1000 and
			// totalHeight 4500, index 1 needs 4000, so no crop; index 2 needs 6000, which exceeds
			// 4500, so it is cropped to 4500 % 2000 = 500 rows.
			if ((index + 1) * (controller.longSide * 2) > totalHeight) {
				int remainHeight = totalHeight % (controller.longSide * 2);
				pic = Bitmap.createBitmap(pic, 0, 0, pic.getWidth(), remainHeight);
				recyleRequired = true;
			}
			pic.compress(Bitmap.CompressFormat.JPEG, 70, os);
			os.close();
			// Only the cropped copy is recycled; the bitmap passed in is not.
			if (recyleRequired)
				pic.recycle();
			
			controller.imageFiles.add(out);
			Logger2.logDebug("EXPORT", "output" + out);
			controller.noteRenderer.getWebView().post(new SaveCompleteTask(
					this, out, index));
		} catch (Exception e) {
			// if any error happens, just skip this page and continue exporting
			// other pages.
			e.printStackTrace();
		}
		// Returns false once the share is cancelled, even after a page that was skipped because of
		// an error.
		return !controller.cancelled;
	}

	final NoteShareController controller;
	final int totalHeight;
	final int pageCount;
}
