/*
 * Applies the sticker start outcome on the UI thread. On failure it shows the toolbar icons again
 * with a rearrange hint. On success it hides the toolbar icons and the keyboard and makes the
 * editor editable.
 */
package com.htc.lucy.editor;

import android.view.View;

import com.htc.lucy.R;

class StickerFinishRunnable implements Runnable {
	final StickerStartCallback owner;
	final boolean finished;

	StickerFinishRunnable(StickerStartCallback owner, boolean finished) {
		this.owner = owner;
		this.finished = finished;
	}

	@Override
	public void run() {
		if (!owner.owner.owner.owner.owner.activity.isFinishing()) {
			if (!finished) {
				owner.owner.owner.owner.owner.activity.setToolBarIconVisible(View.VISIBLE);
				owner.owner.owner.owner.owner.activity.showToast(owner.owner.owner.owner.owner.activity
						.getResources().getString(R.string.landing_rearrange_hint));
			} else {
				owner.owner.owner.owner.owner.activity.setToolBarIconVisible(View.INVISIBLE);
				owner.owner.owner.owner.owner.activity.setKeyboardVisible(false);
				if (owner.owner.owner.owner.owner.activity.mEditorView != null) {
					owner.owner.owner.owner.owner.activity.mEditorView.setEditable(true);
				}
			}
			// Cleared for both outcomes, but left as it is while the activity is finishing.
			owner.owner.owner.owner.owner.activity.mCurStickerBlockId = null;
		}
	}
}
