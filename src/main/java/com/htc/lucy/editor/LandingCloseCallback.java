/*
 * On a selection, winds the editor down: it hides the keyboard, swaps the footer and divider cover
 * layers to the camera overlay color and redraws them. It then clears the selection, disables the
 * pointer and line editing, and stops presenting. Neither argument is read.
 */
package com.htc.lucy.editor;

import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.htc.lucy.R;

class LandingCloseCallback implements SelectionListener {

	final LandingActivity activity;

	final ImageView imageView;

	final ViewGroup viewGroup;

	LandingCloseCallback(LandingActivity activity, ImageView imageView, ViewGroup viewGroup) {
		this.activity = activity;
		this.imageView = imageView;
		this.viewGroup = viewGroup;
	}

	@Override
	public void onSelected(String selection, boolean finish) {
		this.activity.setKeyboardVisible(false);
		this.activity.mFooterBarDrawable.setDrawableByLayerId(R.id.lucy_footer_cover,new ColorDrawable(CameraView.OVERLAY_COLOR));
		this.activity.mFooterBarDividerDrawable.setDrawableByLayerId(R.id.lucy_footer_divider_cover, new ColorDrawable(CameraView.OVERLAY_COLOR));
		// The image view is redrawn only when the footer divider is shown.
		if (this.activity.mIsShowFooterDivider) {
			this.imageView.invalidate();
		}
		this.viewGroup.invalidate();
		// Document calls are wrapped so that a failure there still lets the scroll handling below
		// run.
		try {
			activity.mHelper.document.getSelectionHelper().removeSelectionRange();
			activity.mHelper.document.disablePointer(true);
			activity.mHelper.document.getAreaHelper().disableLineEditing(true);
			activity.mHelper.document.stopPresent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Scroll-to is disabled and any pending mDisableScrollTo runnable, such as the one
		// LandingShowCallback posts, is cancelled.
		this.activity.mEditorView.setDisableScrollTo(true);
		this.activity.mHandler.removeCallbacks(this.activity.mDisableScrollTo);
	}

}
