/*
 * Saves the note before an HTML export and then starts the export. It needs the helper, the base
 * and the picture to all be present. It records the cursor position and text, and saves the
 * picture, text and document through the base. Unless the exporter was cancelled or the activity
 * is finishing, it clears the modified flags on success, disables line editing and calls
 * doExportHtml.
 */
package com.htc.lucy.editor;

import android.graphics.Picture;
import android.util.Log;

import com.htc.lucy.exporter.Exporter;

class PreExportHtmlRunnable implements Runnable {
	final ExportDialogTask owner;
	final Picture picture;
	final Exporter exporter;

	PreExportHtmlRunnable(final ExportDialogTask _owner, final Picture _pic,
			final Exporter _exporter) {
		owner = _owner;
		picture = _pic;
		exporter = _exporter;
	}

	@Override
	public void run() {
		if (owner.owner.activity.mHelper == null
				|| owner.owner.activity.mBase == null
				|| null == picture) {
			Log.e("Lucy",
					"[doPreExportHtml] error, null == mHelper || mBase == null || null == pic");
			return;
		}
		final String pos = owner.owner.activity.mHelper.getCursorPositionDetail();
		final String text = owner.owner.activity.mHelper.getTextContent();
		owner.owner.activity.mBase.setCancelled(false);

		// Back up picture, texts and document.
		boolean ret = owner.owner.activity.mBase.saveNoteForExport(
						picture, pos, text, owner.owner.activity.mHelper.saveDocument());

		if (!exporter.isCancelled() && !owner.owner.activity.isFinishing()) {
			// A failed save leaves the dirty flags set, but the export still runs.
			if (ret) {
				owner.owner.activity.mTitleChanged = false;
				owner.owner.activity.mIsCalendarEventModified = false;
				owner.owner.activity._isTemplateChangedDirty = false;
				owner.owner.activity.mHelper.cleanModified();
			}
			owner.owner.activity.mHelper.document.getAreaHelper().disableLineEditing(true);
			owner.owner.activity.doExportHtml(owner.owner.text, exporter,
					owner.owner.activity.mExportProgressDialpg);
		}
	}
}
