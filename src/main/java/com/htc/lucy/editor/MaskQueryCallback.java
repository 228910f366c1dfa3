/*
 * Continues sticker placement after the mask query. If the mask is unavailable, it shows the
 * toolbar icons again and a toast. Otherwise it snapshots the editor view state, stores the
 * content height in it and starts the sticker on a new thread.
 */
package com.htc.lucy.editor;

import android.util.Log;
import android.view.View;

import com.htc.lucy.R;

class MaskQueryCallback implements StateChangeListener {
	final StickerMaskCallback owner;

	MaskQueryCallback(StickerMaskCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onQueryMaskFinish(boolean available) {
		if (!available) {
			owner.owner.activity.setToolBarIconVisible(View.VISIBLE);
			owner.owner.activity.showToast(owner.owner.activity.getResources().getString(
					R.string.image_not_ready));
			Log.e("Lucy", "[onQueryMaskFinish] image not ready");
			return;
		}

		WebViewState block = WebViewState.snapshot(owner.owner.activity.mEditorView);
		// The snapshot may be null and is still passed on; the height is stored only when both
		// objects exist.
		if (block != null && owner.owner.activity.mEditorView != null) {
			block.flags = owner.owner.activity.mEditorView.getContentHeight();
		}
		(new Thread(new StickerStartRunnable(this, block))).start();
	}
}
