/*
 * Action callback that asks the landing activity to check whether audio recording should stop,
 * passing false.
 */
package com.htc.lucy.editor;

class AudioRemoveCallback implements OnActionListener {
	final CollageUiRunnable parent;

	AudioRemoveCallback(final CollageUiRunnable _parent) {
		parent = _parent;
	}

	@Override
	public void onAction() {
		parent.setup.activity.checkIfStopAudioRec(false);
	}
}
