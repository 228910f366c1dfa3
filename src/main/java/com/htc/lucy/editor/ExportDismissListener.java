/*
 * Undoes the UI changes made by ExportDialogTask when the export dialog closes, whether it was
 * cancelled or finished. It resets mLastExportDialogTime to 0, removes the cover view, restores
 * the saved orientation and resumes line editing.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;
import android.widget.ImageView;

class ExportDismissListener implements DialogInterface.OnDismissListener {
	final ExportDialogTask owner;
	final ImageView coverView;
	final int orientation;
	ExportDismissListener(ExportDialogTask owner, ImageView coverView, int orientation){
		this.owner = owner;
		this.coverView = coverView;
		this.orientation = orientation;
	}
    @Override
    public void onDismiss(DialogInterface dialog) {
    	owner.owner.activity.mLastExportDialogTime = 0;
    	owner.owner.activity.removeTempCoverView(coverView);
    	owner.owner.activity.setRequestedOrientation(orientation);
    	owner.owner.activity.resumeLineEditingState();
    }
};
