/*
 * Keeps the editor view's scroll in step with layout changes. onPositionChanged applies a relative
 * scroll only on the axes whose target stays inside the scaled content. onOverlapChanged centres
 * an overlapping item vertically, clamped to the content. Both lift the scroll-to lock just for
 * the scroll and then restore the state it returned.
 */
package com.htc.lucy.editor;

import android.app.Activity;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.htc.doc.layoutEngine.api.OverlapInfo;

class EditorScrollCallback implements LayoutListener {
    final LandingActivity activity;

    EditorScrollCallback(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositionChanged(int x, int y) {
        int targetX = activity.mEditorView.getScrollX() + x;
        int targetY = activity.mEditorView.getScrollY() + y;
        // horizontal range is based on a fixed content width of 540
        if (targetX < 0 || 540 * activity.mEditorView.getCurrentScale() - activity.mEditorView.getWidth() < targetX)
            x = 0;

        // Each axis is dropped on its own, e.g. at scale 1.0 with 1000 px of content, an 800 px
        // view and scrollY 150, y = 100 gives 250 > 200, so y becomes 0.
        if (targetY < 0 || activity.mEditorView.getContentHeight() * activity.mEditorView.getCurrentScale() - activity.mEditorView.getHeight() < targetY)
            y = 0;

        if (x != 0 || y != 0) {
            // The scroll-to lock is lifted during scrollBy and restored to its prior state afterwards.
            boolean scrollEnabled = activity.mEditorView.setDisableScrollTo(false);
            activity.mEditorView.scrollBy(x, y);
            activity.mEditorView.setDisableScrollTo(scrollEnabled);
        }
    }

    @Override
    public void onOverlapChanged(OverlapInfo overlap) {
        float currentFactor = activity.mEditorView.getCurrentScale();
        int targetY = 0;
        int nScrollY = 0;
		int screenHeight = activity.mUIconst.screenHeight;

		final Display display = ((WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
		// In either landscape rotation the landscape screen height replaces the default screen
		// height.
		switch(display.getRotation()){
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				screenHeight = activity.mUIconst.landscapeScreenHeight;
		}

        // Centres the item: its scaled top minus half the screen, e.g. (400 + 20) * 2.0 - 1920 / 2
        // = -120, which the clamp below raises to 0.
        nScrollY = (int) ((overlap.position.second.intValue() + overlap.box.top
                .intValue())
                * currentFactor - (screenHeight) / 2);

        targetY = (int) (activity.mEditorView.getContentHeight() * currentFactor - screenHeight);
        if (nScrollY < 0) {
            nScrollY = 0;
        } else if (nScrollY > targetY) {
            nScrollY = targetY;
        }

        boolean scrollEnabled = activity.mEditorView.setDisableScrollTo(false);
        activity.mEditorView.scrollTo(activity.mEditorView.getScrollX(), nScrollY);
		activity.mEditorView.setDisableScrollTo(scrollEnabled);
    }
}
