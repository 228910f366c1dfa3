/*
 * Receives the broadcast sent back to the exporter after a share choice, and either resumes or
 * cancels the export. A broadcast is acted on only when its time-tag extra equals the start time
 * of the controller's result receiver. That receiver is then unregistered. An OK action passes the
 * chosen component's package, class and output kind to onShareClick. A cancel action reports the
 * cancellation to the callback.
 */
package com.htc.lucy.exporter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

class ExportResultReceiver extends ShareResultReceiver {
	ExportResultReceiver(NoteShareController pthis) {
		super();
		controller = pthis;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean self = false;
		if (intent != null) {
			// A broadcast without the tag reads as -1, so it is ignored unless the start time is
			// also -1.
			long lucyTag = intent.getLongExtra("NOTE_SHARE_VIA_TIME_TAG", -1L);
			self = (lucyTag == controller.resultReceiver.getStartTime());
		}
		if (!self) {
			return;
		}
		LocalBroadcastManager.getInstance(context).unregisterReceiver(
				controller.resultReceiver);
		// Reaching this point means the tag matched, which can only happen for a non-null intent.
		String action = intent.getAction();
		if (action.equals("com.htc.intent.action.lucy_ACTION_BACKTO_NOTE_EXPORTER_OK")) {
			Bundle b = intent.getExtras();
			if (b != null) {
				// Share type 41 selects image output. A missing type defaults to 42, which counts
				// as non-image output.
				boolean imageOutput = b.getInt("HTC_SHARE_TYPE", 42) == 41;
				Intent noteExporterIntent = b.getParcelable("notesExporterIntent");
				if (noteExporterIntent != null) {
					ComponentName exportedActivity = noteExporterIntent.getComponent();
					if (exportedActivity != null) {
						String packageName = exportedActivity.getPackageName();
						String className = exportedActivity.getClassName();
						// Nothing happens if the bundle, the nested intent or its component is
						// missing.
						controller.onShareClick(packageName, className, imageOutput);
					}
				}
			}
		} else if (action.equals("com.htc.intent.action.lucy_ACTION_BACKTO_NOTE_EXPORTER_CANCEL")) {
			if (controller.callback != null)
				controller.callback.onShareCancelled();
		}
	}

	final NoteShareController controller;
}
