/*
 * Binds the prepared collage editor on the UI thread: its layout (using the current scale and
 * editor scroll offset), option buttons, operation bar and style buttons. All of these get the
 * same collage data, which may be null. It then attaches the scroll, finish and audio-remove
 * callbacks, each of which reaches the activity through this object's setup field.
 */
package com.htc.lucy.editor;

import android.view.View;

import org.json.JSONObject;

class CollageUiRunnable implements Runnable {
	final CollageSetupRunnable setup;
	final JSONObject collageData;

	CollageUiRunnable(final CollageSetupRunnable _setup,
			final JSONObject _collageData) {
		setup = _setup;
		collageData = _collageData;
	}

	@Override
	public void run() {
		setup.collageEditor.bindLayout(
				setup.collageBlock,
				setup.scale,
				setup.activity.mEditorView.getScrollY(),
				setup.activity.mHelper.getRecordId(),
				collageData);
		setup.collageEditor.bindOptionButtons(setup.styleBar);
		setup.collageEditor.bindOperationBar((View) setup.contentView, collageData);
		setup.collageEditor.setupStyleButtons(
				setup.activity.mCollageStyleBar, collageData);
		setup.collageEditor.setOnScrollCallback(new CollageScrollCallback(this));
		setup.collageEditor.setOnFinishEditListener(
				new CollageFinishCallback(this));
		setup.collageEditor.setAudioRemoveCallback(
				new AudioRemoveCallback(this));
	}
}
