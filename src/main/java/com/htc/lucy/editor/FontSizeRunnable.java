/*
 * Copies the editor's current font size to the pen view. When the selection lies in a known area,
 * it also limits the writing width to that area's content width divided by the view scale.
 */
package com.htc.lucy.editor;

class FontSizeRunnable implements Runnable {
	final LandingEditorListener owner;

	FontSizeRunnable(LandingEditorListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		String queryString = owner.activity.mHelper.getAreaId(owner.activity.mHelper.getSelectionPosition2());
		int size = 0;
		
		try {
			size = owner.activity.mHelper.getFontMetrics()[FontMetric.FONTSIZE.ordinal()];
		} catch (NullPointerException e) {
			e.printStackTrace();
			// Without font metrics the pen view keeps its previous size and limit.
			return;
		}
		
		if (owner.activity.mPenView != null) {
			owner.activity.mPenView.setFontSize(size);
			if (queryString != null) {
				float header = owner.activity.mHelper.getContentWidth(queryString);
				float scale = owner.activity.mEditorView.getCurrentScale();
				// For example, a content width of 600 at scale 1.5 gives a limit of 400.
				owner.activity.mPenView.setWriteWidthLimiter(header / scale);
			}
		}
	}
}
