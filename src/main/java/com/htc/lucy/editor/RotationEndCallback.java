/*
 * Ends the rotation sequence by restoring the scroll-to setting saved in ScreenRotationCallback
 * and requesting a redraw, which postInvalidate allows from any thread.
 */
package com.htc.lucy.editor;

class RotationEndCallback implements TaskCallback {

	final ScreenRotationCallback parent;

	RotationEndCallback(ScreenRotationCallback parent) {
		this.parent = parent;
	}

	@Override
	public void onComplete() {
		this.parent.owner.activity.mEditorView.setDisableScrollTo(this.parent.keepScroll);
		this.parent.owner.activity.mEditorView.postInvalidate();
	}

}
