/*
 * Implements the photo picker's UI hooks on the landing activity: adding photos, opening the
 * collage camera, showing an options dialog and resolving keys. Opening the camera first dismisses
 * any open pen or smiley panel and the options menu. If a camera view exists, it is released and
 * CameraReadyCallback opens the camera afterwards; otherwise the camera opens at once.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

import com.htc.doc.layoutEngine.dialog.PhotoPickerUi;
import com.htc.lib1.cc.widget.AlertDialogBuilder;
import com.htc.lucy.R;

class PhotoPickerCallback implements PhotoPickerUi {
	final LandingActivity activity;

	PhotoPickerCallback(LandingActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean canAddPhotos(int i) {
		return activity.launchPhotoPicker(i, LandingActivity.REQUEST_PHOTO_PICKER);
	}

	@Override
	public void openCamera(String file, String locale) {
		if (activity.mPenPanel != null && activity.mPenPanel.isShowing()) {
			activity.mPenPanel.dismiss();
		}
		if (activity.mSmileyPanel != null && activity.mSmileyPanel.isShowing()) {
			activity.mSmileyPanel.dismiss();
		}
		
		activity.closeOptionsMenu();
		// Releasing first means the new camera is opened only after the old view has gone.
		if (activity.mCameraView != null) {
			activity.mCameraView.releaseWithCallback(new CameraReadyCallback(this, file, locale));
		} else {
			if (activity.mFooterBarMode != EditTool.CAMERA) {
				activity.mFooterBarMode = EditTool.CAMERA;
				activity.setupControlMenu();
			}
			activity.initCameraForCollageEditing(file, locale, new PickerCameraFinishCallback(this));
		}
	}

	public void startPresentation() {
		// Does nothing until both the helper and its document exist.
		if (activity.mHelper == null || activity.mHelper.document == null)
			return;
		activity.mHelper.document.startPresent();
	}

	@Override
	public void showOptions(String[] options, DialogInterface.OnClickListener itemListener,
			DialogInterface.OnCancelListener cancelListener) {
		// Kept in _alertDialog, the field that AlertDismissListener clears on dismiss.
		activity._alertDialog = new AlertDialogBuilder(activity)
				.setTitle(activity.getString(R.string.option_select_photo_title)).setItems(
						options, itemListener).setOnCancelListener(cancelListener).create();
		activity._alertDialog.show();
	}

	@Override
	public int resolveId(String key) {	
		return activity.lookupKey(key);
	}
}
