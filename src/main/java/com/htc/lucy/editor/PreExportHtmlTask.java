/*
 * Gathers export metadata from the current note, then posts ExportDialogTask to the UI thread. It
 * stores the note id, the title, the stringified document and the content height on the activity.
 * An empty or null title becomes the default title string. A failure in either document call falls
 * back to an empty index or a height of 0, so the export still goes ahead. When no note is open,
 * it only logs.
 */
package com.htc.lucy.editor;

import android.util.Log;

import com.htc.lucy.R;

class PreExportHtmlTask implements Runnable {
	final LandingActivity activity;
	final String text;
	PreExportHtmlTask(LandingActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}
	@Override
	public void run() {
        // fetch metadata for export
        if ( activity.mBase != null && activity.mBase.getCurrentNote() != null) {
            String targetTitle = activity.mBase.getCurrentNote().getTitle();
            if (targetTitle == null || targetTitle.isEmpty()) {
                targetTitle = activity.getResources().getString(R.string.note_default_title);
            }

            activity.mExportNoteId = activity.mBase.getCurrentNote().getId();
            activity.mExportTargetTitle = targetTitle;
            try {
            	activity.mExportTargetIndex = activity.mHelper.document.stringify();
            } catch (Exception e) {
                e.printStackTrace();
                activity.mExportTargetIndex = "";
            }
            int outHeight = 0;
            try {
                outHeight = activity.mHelper.document.contentHeight();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final int height = outHeight;
            final String fname = targetTitle;
            activity.runOnUiThread(new ExportDialogTask(this, height, fname));
        } else {
            Log.e("Lucy", "[doPreExportHtml] error, base or note is null");
        }
	}
};
