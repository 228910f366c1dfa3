/*
 * Converts a touch point by the editor's current scale and runs the eraser hit test on a new
 * thread.
 */
package com.htc.lucy.editor;

class HitTestCallback2 implements HitTestListener {
	final LandingActivity activity;

	HitTestCallback2(LandingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void hitTest(int x, int y, EraseModeListener callback) {
		// For example, x = 300 at scale 2.0 becomes 150 before the hit test; the flags start as
		// two false values.
		float scale = activity.mEditorView.getCurrentScale();
		(new Thread(new HitTestRunnable(this, (int) (x / scale),
				(int) (y / scale), callback, new boolean[] { false, false }))).start();
	}
}
