/*
 * Handles sticker panel events. A category change builds a new image shape for that category. A
 * selection flattens pending pen work and starts an asynchronous sticker shape task. Dismissal
 * moves the highlight back to the last toolbar button used.
 */
package com.htc.lucy.editor;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lucy.R;
import com.htc.lucy.smiley.PanelCallback;
import com.htc.lucy.smiley.SmileyImageShape;

class StickerListener implements PanelCallback {
	final LandingActivity activity;

	StickerListener(LandingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCategoryChanged(int category) {
		activity.mStickerImageShape = new SmileyImageShape(activity.mContext, 1,
				category, null, null);
	}

	@Override
	public void onItemSelected(int position) {
		activity.closeOptionsMenu();
		// Ignored while a note is being created or while the camera is in any mode other than
		// MODE_NONE.
		if (activity.mIsNewingNote
				|| (activity.mCameraView != null && activity.mCameraView.getMode() != CameraMode.MODE_NONE))
			return;

		if (activity.mPenView != null) {
			// Pen writing is flattened, then scrolling is stopped, then re-edit content is
			// flattened; each flatten runs only when a pen view exists.
			activity.doFlattenThread(FlattenMode.FLATTEN_PENWRITE, null, true);
		}

		activity.mEditorView.stopScroll();
		if (activity.mPenView != null) {
			activity.doFlattenThread(FlattenMode.FLATTEN_REEDIT, null, true);
		}

		// A missing shape or a negative position is rejected before any toolbar change.
		if (activity.mStickerImageShape == null || position < 0
				|| position > activity.mStickerImageShape.getImageCount()) {
			activity.showToast(activity.getResources().getString(R.string.image_not_ready));
			Log.e("Lucy", "mStickerImageShape is null or position is not in range");
			return;
		}
		// Hidden here; MaskQueryCallback or StickerFinishRunnable shows the icons again on
		// failure.
		activity.setToolBarIconVisible(View.INVISIBLE);
		// Runs on the shared thread pool with the position as its only argument, and
		// StickerMaskCallback keeps the same position for doStickImage.
		new StickerShapeTask(activity, new StickerMaskCallback(this, position))
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] { position });
	}

	@Override
	public void onPanelDismissed() {
		((HtcImageButton) activity.findViewById(R.id.landing_smiley)).setColorOn(false);
		// Only the keyboard, draw or write button is highlighted again; any other last view leaves
		// all of them off.
		if (activity.mLastView.getId() == R.id.landing_keyboard) {
			((HtcImageButton) activity.findViewById(R.id.landing_keyboard)).setColorOn(true);
		} else if (activity.mLastView.getId() == R.id.landing_draw) {
			((HtcImageButton) activity.findViewById(R.id.landing_draw)).setColorOn(true);
		} else if (activity.mLastView.getId() == R.id.landing_write) {
			((HtcImageButton) activity.findViewById(R.id.landing_write)).setColorOn(true);
		}
	}
}
