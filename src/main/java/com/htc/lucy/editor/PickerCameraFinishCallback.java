/*
 * Ends a collage camera session that PhotoPickerCallback opened directly. It restarts the
 * presentation, clears the collage camera callback, sends cancel to the photo picker (true only
 * when the capture was cancelled) and reactivates the editor view.
 */
package com.htc.lucy.editor;

class PickerCameraFinishCallback implements ActionListener {
	final PhotoPickerCallback owner;

	PickerCameraFinishCallback(PhotoPickerCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onCaptured() {
		owner.startPresentation();
		owner.activity.mOnCollageCameraCallback = null;
		owner.activity.mPhotoPicker.sendCancel(false);
		owner.activity.setEditorViewActivate(true);
	}

	@Override
	public void onCaptureCancelled() {
		owner.startPresentation();
		owner.activity.mOnCollageCameraCallback = null;
		owner.activity.mPhotoPicker.sendCancel(true);
		owner.activity.setEditorViewActivate(true);
	}
}
