/*
 * Runs on the handler after a hit test finds a free-draw image. It shows an eraser hint when the
 * pen view is not in eraser mode, puts the pen view into re-edit mode if needed, and then starts a
 * flatten on a new thread.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.HitResult;
import com.htc.lucy.R;

class EraserSelectRunnable implements Runnable {
	final HitTestRunnable owner;
	final HitResult hit;

	EraserSelectRunnable(HitTestRunnable owner, HitResult hit) {
		this.owner = owner;
		this.hit = hit;
	}

	@Override
	public void run() {
		if (!owner.owner.activity.mPenView.isEraserMode()) {
			String toastText = owner.owner.activity.getResources().getString(R.string.toast_eraser_select);
			owner.owner.activity.showToast(toastText);
			// The listener is told false here, but the re-edit and flatten steps below still run.
			owner.callback.onHit(false);
		}
		if (!owner.owner.activity.mPenView.isReEditMode()) {
			owner.owner.activity.mPenView.enterReEditMode();			
		}

		(new Thread(new FlattenRunnable2(this))).start();
	}
}
