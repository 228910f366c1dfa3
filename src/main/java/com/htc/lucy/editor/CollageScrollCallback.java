/*
 * Scrolls the editor to just above a collage block and returns the clamped scroll position.
 */
package com.htc.lucy.editor;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

import com.htc.doc.layoutEngine.api.LayoutRect;

class CollageScrollCallback implements BlockIndexer {
	final CollageUiRunnable parent;

	CollageScrollCallback(final CollageUiRunnable _parent) {
		parent = _parent;
	}

	@Override
	public int indexOf(final LayoutRect block) {
		float documentScale = parent.setup.activity.mEditorView.getCurrentScale();
		int footerHeight = parent.setup.activity.mUIconst.footerHeightPortrait;
		final WindowManager wm = (WindowManager) parent.setup.activity
			.getSystemService(Context.WINDOW_SERVICE);
		final int rotation = wm.getDefaultDisplay().getRotation();
		// Both landscape rotations use the landscape footer height; every other rotation keeps the
		// portrait value.
		switch (rotation) {
		case Surface.ROTATION_90:
		case Surface.ROTATION_270:
			footerHeight = parent.setup.activity.mUIconst.footerHeightLandscape;
			break;
		}

		// The target is 10 pixels above the scaled block top, clamped at 0 and at the scaled
		// content height minus the footer. For example, top 500 at scale 2 gives 990, and content
		// 1000 with footer 150 caps it at 1850.
		int toPos = (int) (block.outerBox.top.intValue() * documentScale) - 10;
		int bottom = (int) (parent.setup.activity.mEditorView.getContentHeight() * documentScale - footerHeight);
		if (toPos < 0) {
			toPos = 0;
		} else if (toPos > bottom) {
			toPos = bottom;
		}
		// Stick-to-top is switched off for the scroll, and the value this call returns is set back
		// afterwards.
		boolean bAtTop = parent.setup.activity.mEditorView.setStickToTop(false);
		parent.setup.activity.mEditorView.scrollTo(parent.setup.activity.mEditorView.getScrollX(), toPos);
		parent.setup.activity.mEditorView.setStickToTop(bAtTop);
		return toPos;
	}
}
