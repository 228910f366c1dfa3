/*
 * Reads the font size at the current selection, defaulting to 16. It limits pen write width to the
 * area's content width divided by the editor scale, then posts a ToolBarUpdateTask with that size.
 */
package com.htc.lucy.editor;

import android.view.View;

class FontSizeUpdateTask implements Runnable {

	final LandingActivity activity;

	final View view;

	FontSizeUpdateTask(LandingActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void run() {
		int fontSize = 16;
		try {
			if (activity.mHelper != null) {
				com.htc.doc.layoutEngine.api.SelectionPosition position = this.activity.mHelper.getSelectionPosition2();
				fontSize = this.activity.mHelper.readFontMetrics(position)[FontMetric.FONTSIZE.ordinal()];
				String areaId = this.activity.mHelper.getAreaId(position);
				if (areaId != null) {
					this.activity.mPenView.setWriteWidthLimiter(this.activity.mHelper.getContentWidth(areaId) / this.activity.mEditorView.getCurrentScale());
				}
			}
		} catch (NullPointerException e) {
			// A NullPointerException here skips the toolbar update entirely.
			e.printStackTrace();
			return;
		}
		this.activity.mHandler.post(new ToolBarUpdateTask(this, fontSize));
	}

}
