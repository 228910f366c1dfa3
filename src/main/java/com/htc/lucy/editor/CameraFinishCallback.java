/*
 * Ends a collage camera session that CameraReadyCallback opened. On capture or cancel it restarts
 * the document presentation, clears the activity's collage camera callback, tells the photo picker
 * to cancel and reactivates the editor view.
 */
package com.htc.lucy.editor;

class CameraFinishCallback implements ActionListener {
	final CameraReadyCallback owner;

	CameraFinishCallback(CameraReadyCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onCaptured() {
		owner.owner.startPresentation();
		owner.owner.activity.mOnCollageCameraCallback = null;
		owner.owner.activity.mPhotoPicker.sendCancel(false);
		owner.owner.activity.setEditorViewActivate(true);
	}

	@Override
	public void onCaptureCancelled() {
		owner.owner.startPresentation();
		owner.owner.activity.mOnCollageCameraCallback = null;
		// The cancel path passes true and the capture path passes false; that argument is the only
		// difference between them.
		owner.owner.activity.mPhotoPicker.sendCancel(true);
		owner.owner.activity.setEditorViewActivate(true);
	}
}
