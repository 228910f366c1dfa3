/*
 * Clears the editor view's stick-to-top flag unless the activity is finishing;
 * CollageFinishCallback posts it 100 ms after collage editing ends.
 */
package com.htc.lucy.editor;

class RestoreEditorViewRunnable implements Runnable {
	final CollageFinishCallback parent;

	RestoreEditorViewRunnable(final CollageFinishCallback _parent) {
		parent = _parent;
	}

	@Override
	public void run() {
		if (!parent.parent.setup.activity.isFinishing()) {
			parent.parent.setup.activity.mEditorView.setStickToTop(false);
		}
	}
}
