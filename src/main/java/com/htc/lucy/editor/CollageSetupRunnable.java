/*
 * Prepares a collage editor for a hit collage block. After a short pause it binds the block, reads
 * the collage data and loads its blocks and highlight setting. It then hands UI binding to a
 * CollageUiRunnable on the UI thread. The fields hold the views and values that CollageUiRunnable,
 * and the callbacks it creates, later read through their setup reference.
 */
package com.htc.lucy.editor;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.htc.doc.layoutEngine.api.HitResult;
import com.htc.lucy.util.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

class CollageSetupRunnable implements Runnable {
	final LandingActivity activity;
	final CollageEditLayout collageEditor;
	final HitResult collageBlock;
	final float scale;
	final ViewGroup styleBar;
	final ViewGroup contentView;
	final ViewGroup footerView;
	final ViewGroup editorParent;
	final ImageView dividerView;

	CollageSetupRunnable(final LandingActivity _activity,
			final CollageEditLayout _collageEditor,
			final HitResult _collageBlock,
			final float _scale,
			final ViewGroup _styleBar,
			final ViewGroup _contentView,
			final ViewGroup _footerView,
			final ViewGroup _editorParent,
			final ImageView _dividerView) {
		activity = _activity;
		collageEditor = _collageEditor;
		collageBlock = _collageBlock;
		scale = _scale;
		styleBar = _styleBar;
		contentView = _contentView;
		footerView = _footerView;
		editorParent = _editorParent;
		dividerView = _dividerView;
	}

	@Override
	public void run() {
		// Short delay before reading the collage data
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			// An interruption is only printed, and setup continues without the full pause.
			e.printStackTrace();
		}

		collageEditor.setCollageBlockElement(collageBlock);

		final JSONObject data = collageEditor.getCollageData();
		if (AppConfig.debugMode) {
			Log.e("Lucy", "Collage Data:" + data);
		}
		// Stays false if reading the JSON fails. If count was read but isHightlightEnabled is
		// missing or not a boolean, the blocks are already loaded yet highlighting ends up off.
		boolean enabled = false;
		try {
			if (data != null) {
				final int count = data.getInt("count");
				collageEditor.loadBlocks(count);
				enabled = data.getBoolean("isHightlightEnabled");
			} else {
				enabled = collageEditor.updateHighlightEnabled();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		collageEditor.setHighlightEnabled(enabled);

		activity.runOnUiThread(new CollageUiRunnable(this, data));
	}
}
