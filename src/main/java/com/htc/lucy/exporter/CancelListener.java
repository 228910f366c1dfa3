/*
 * Cancels an export when its dialog is cancelled. It raises the controller's cancelled,
 * needsLaunch and pendingShare flags, stops the note renderer, and tells the callback if one is
 * set. Page saving, media scanning and picture handling all read cancelled to stop their work.
 */
package com.htc.lucy.exporter;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
	CancelListener(NoteShareController pthis) {
		controller = pthis;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		controller.cancelled = true;
		controller.needsLaunch = true;
		controller.pendingShare = true;
		controller.noteRenderer.stop();
		// notify the callback with onShareCancelled
		if (controller.callback != null) {
			controller.callback.onShareCancelled();
		}
	}

	final NoteShareController controller;
}
