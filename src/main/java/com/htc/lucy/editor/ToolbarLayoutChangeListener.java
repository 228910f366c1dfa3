/*
 * Places an open pen or smiley panel again when its toolbar button is laid out while the
 * activity's need-update flag is set. The panel is dismissed now and shown again at the button
 * after a resource-defined delay, by HidePenPanelRunnable or ShowSmileyPanelRunnable. Both
 * runnables also clear the flag.
 */
package com.htc.lucy.editor;

import android.util.Log;
import android.view.View;

import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lucy.R;
import com.htc.lucy.util.AppConfig;

class ToolbarLayoutChangeListener implements View.OnLayoutChangeListener {
	final LandingActivity activity;

	ToolbarLayoutChangeListener(LandingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
			int oldTop, int oldRight, int oldBottom) {
		// Both panels must exist; otherwise the change is ignored, and it is logged only in debug
		// mode.
		if (activity.mPenPanel == null || activity.mSmileyPanel == null) {
			if (AppConfig.debugMode) {
				Log.e("Lucy", "[addLayoutChangeListener]mPenPanel or mSmileyPanel is null");
			}
			return;
		}

		boolean isSmileyPanel = false;
		// Buttons other than draw, write and smiley keep the DRAW default, so they match a pen
		// panel that is currently in draw mode.
		PenMode penMode = PenMode.DRAW;
		if (v.getId() == R.id.landing_draw) {
			penMode = PenMode.DRAW;
		} else if (v.getId() == R.id.landing_write) {
			penMode = PenMode.WRITE;
		} else if (v.getId() == R.id.landing_smiley) {
			isSmileyPanel = true;
		}

		// The pen panel is redone only when its current mode matches the button's mode and it is
		// actually showing.
		if (activity.mIsNeedUpdate && activity.mPenPanel.getCurMode() == penMode && !isSmileyPanel) {
			if (activity.mPenPanel.isShowing()) {
				activity.mPenPanel.dismiss();
				// The delay comes from an integer resource that both branches share.
				int delay = activity.getResources().getInteger(
						R.integer.popup_window_post_delayed_time);
				activity.mHandler.postDelayed(new HidePenPanelRunnable(this, v), delay);
			}
		} else if (activity.mIsNeedUpdate && isSmileyPanel) {
			if (activity.mSmileyPanel.isShowing()) {
				activity.mSmileyPanel.dismiss();
				((HtcImageButton) activity.findViewById(R.id.landing_keyboard)).setColorOn(false);
				((HtcImageButton) activity.findViewById(R.id.landing_draw)).setColorOn(false);
				((HtcImageButton) activity.findViewById(R.id.landing_write)).setColorOn(false);
				((HtcImageButton) activity.findViewById(R.id.landing_smiley)).setColorOn(true);

				int delay = activity.getResources().getInteger(
						R.integer.popup_window_post_delayed_time);
				activity.mHandler.postDelayed(new ShowSmileyPanelRunnable(this, v), delay);
			}
		}
	}
}
