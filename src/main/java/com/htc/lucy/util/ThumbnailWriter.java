/*
 * Page consumer that writes a rendered page bitmap to the thumbnail file as JPEG at quality 85.
 * The bytes are encrypted with NoteCipher when encryption is enabled and storage exists. With
 * encryption on, any leftover plain thumbnail.png in baseDir is then deleted. Any failure is
 * printed and reported as false.
 */
package com.htc.lucy.util;

import android.graphics.Bitmap;

import com.htc.doc.layoutEngine.paging.PageConsumer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

class ThumbnailWriter implements PageConsumer {
	final NoteTaskManager taskManager;
	final File thumbnailFile;
	final File baseDir;

	ThumbnailWriter(NoteTaskManager noteTaskManager, File file, File baseDir) {
		this.taskManager = noteTaskManager;
		this.thumbnailFile = file;
		this.baseDir = baseDir;
	}

	@Override
	public boolean onPage(Bitmap bitmap, int pageNumber) {
		boolean handled = false;
		byte[] result = null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			Logger2.logDebug("Lucy", "new FileOutputStream");
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
			result = os.toByteArray();
			// Encryption needs the database from storage, so when storage is null the bytes are
			// written unencrypted.
			if (this.taskManager.storage != null && NoteCipher.enabled) {
				result = new NoteCipher(this.taskManager.storage.getReadableDb()).encrypt(result);
			}
			Logger2.logDebug("Lucy", "compress");
			FileOutputStream fos = new FileOutputStream(this.thumbnailFile);
			// The inner finally closes the file even if the write fails; the exception then
			// reaches the outer catch, which returns false.
			try {
				fos.write(result);
				fos.flush();
			} finally {
				fos.close();
			}
			// the unencrypted thumbnail is no longer needed
			if (NoteCipher.enabled) {
				File raw = new File(this.baseDir, "thumbnail.png");
				if (raw.exists()) {
					raw.delete();
					Logger2.logDebug("Lucy", "[deleted] delete raw thumbnail path = " + NoteUtils.hideFullPath(raw.getAbsolutePath()));
				}
			}
			Logger2.logDebug("Lucy", String.format(Locale.US, "%s (%d)", new Object[] { this.thumbnailFile.getAbsolutePath(), Long.valueOf(this.thumbnailFile.length()) }));
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Logger2.logDebug("Lucy", "close FileStream");
		}

		return handled;
	}
}
