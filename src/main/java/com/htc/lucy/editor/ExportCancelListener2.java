/*
 * Handles cancellation of the export progress dialog. It stops the HTML exporter, then resumes
 * playback and line-editing state on the activity, which it reaches through ExportDialogTask and
 * PreExportHtmlTask.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

import com.htc.lucy.exporter.Exporter;

class ExportCancelListener2 implements DialogInterface.OnCancelListener {
	final ExportDialogTask owner;
	final Exporter exporter;
	ExportCancelListener2(ExportDialogTask owner, Exporter exporter) {
		this.owner = owner;
		this.exporter = exporter;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
        exporter.cancel();
        owner.owner.activity.resumePlayingZoe();
        owner.owner.activity.resumeLineEditingState();
	}
};
