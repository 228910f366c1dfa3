/*
 * Runs once the old camera view has been released, and then opens the camera for collage editing
 * with the stored path and name, unless the activity is finishing.
 */
package com.htc.lucy.editor;

class CameraReadyCallback implements TaskCallback {
	final PhotoPickerCallback owner;

	final String path;
	final String name;

	CameraReadyCallback(PhotoPickerCallback owner, String path, String name) {
		this.owner = owner;
		this.path = path;
		this.name = name;
	}

	@Override
	public void onComplete() {
		if (!owner.activity.isFinishing()) {
			// The footer menu is rebuilt only when the mode actually changes to CAMERA.
			if (owner.activity.mFooterBarMode != EditTool.CAMERA) {
				owner.activity.mFooterBarMode = EditTool.CAMERA;
				owner.activity.setupControlMenu();
			}
			owner.activity.initCameraForCollageEditing(path, name, new CameraFinishCallback(this));
		}
	}
}
