/*
 * Receives the scanned URIs and attaches them to the share intent as its stream extra. It then
 * launches the share unless autoShare is set, dismisses the progress dialog, and marks a share as
 * pending.
 */
package com.htc.lucy.exporter;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

class ShareResultHandler implements UriListCallback {
	ShareResultHandler(NoteShareController pthis) {
		controller = pthis;
	}

	@Override
	public void onUrisReady(ArrayList<Uri> uris) {
		controller.shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		if (!controller.autoShare)
			controller.launchShare();
		controller.progressDialog.dismiss();
		controller.pendingShare = true;
	}

	final NoteShareController controller;
}
