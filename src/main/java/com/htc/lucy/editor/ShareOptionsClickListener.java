/*
 * Routes a pick in the share list dialog to publish, archive, share-image or share-text on the
 * activity. It matches the picked item's text against the stored labels. When the list item is not
 * a string, it falls back to the item's position.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lib1.cc.widget.ListDialog;

class ShareOptionsClickListener implements DialogInterface.OnClickListener {
	final LandingActivity activity;
	final String archiveLabel;
	final String shareImageLabel;
	final String shareTextLabel;
	final String[] options;

	ShareOptionsClickListener(final LandingActivity _activity, final String _archive,
			final String _shareImage, final String _shareText, final String[] _options) {
		activity = _activity;
		archiveLabel = _archive;
		shareImageLabel = _shareImage;
		shareTextLabel = _shareText;
		options = _options;
	}

	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		// The flag is cleared for every choice, including an empty label that triggers nothing.
		activity._isClickExporting = false;

		final ListDialog dialogb = (ListDialog) dialog;
		Object obj = dialogb.getListView().getItemAtPosition(which);
		if (obj != null && obj instanceof String) {
			final String selected = (String) obj;
			if (!TextUtils.isEmpty(selected)) {
				// The first option (publish) checks the publish service first.
				if (options.length != 3 && selected.equals(options[0])) {
					activity.checkServiceAvailableToShare();
				} else if (selected.equals(archiveLabel)) {
					activity.clickArchive();
				} else if (selected.equals(shareImageLabel)) {
					activity.clickShareImage();
				} else if (selected.equals(shareTextLabel)) {
					activity.clickShareText();
				}
			}
		} else {
			// Fall back to the item index
			Log.e("Lucy", "Dialog obj is null or not string format");
			int index = which;
			// For example, with three options position 0 becomes index 1 and archives; with four
			// options position 0 publishes.
			if (options.length == 3) {
				// the first option is not listed
				index ++;
			}
			switch (index) {
			case 0:
				activity.checkServiceAvailableToShare();
				break;
			case 1:
				activity.clickArchive();
				break;
			case 2:
				activity.clickShareImage();
				break;
			case 3:
				activity.clickShareText();
				break;
			}
		}
	}
}
