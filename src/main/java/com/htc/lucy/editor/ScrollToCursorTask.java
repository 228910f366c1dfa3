/*
 * On the handler, scrolls the editor to the offset found by CursorOffsetTask, less the top bar
 * height and clamped at 0. This happens only when the editor has focus, normal action mode is on
 * and the last tool was keyboard or write.
 */
package com.htc.lucy.editor;

import com.htc.lib1.cc.util.BarUtils;
import com.htc.lucy.R;

class ScrollToCursorTask implements Runnable {

	final CursorOffsetTask parent;

	final int offset;

	ScrollToCursorTask(CursorOffsetTask parent, int offset) {
		this.parent = parent;
		this.offset = offset;
	}

	@Override
	public void run() {
		if (offset != -1 && parent.owner.activity.mEditorView != null && parent.owner.activity.mEditorView.hasFocus() && parent.owner.activity.normalActionMode && parent.owner.activity.mLastView != null && (parent.owner.activity.mLastView.getId() == R.id.landing_keyboard || parent.owner.activity.mLastView.getId() == R.id.landing_write)) {
			boolean active = parent.owner.activity.mEditorView.setDisableScrollTo(false);
			int scrollOffset = offset;
			// With a 100 px bar, offset 500 scrolls to 400 and offset 50 scrolls to 0. Other
			// negative offsets skip the scroll but still restore scroll-to.
			if (scrollOffset >= 0) {
				int topOffset = BarUtils.getTopBarHeight(parent.owner.activity, false);
				parent.owner.activity.mEditorView.scrollTo(0, scrollOffset - topOffset > 0 ? scrollOffset - topOffset : 0);
			}
			parent.owner.activity.mEditorView.setDisableScrollTo(active);
			parent.owner.activity.mEditorView.postInvalidate();
		}
	}

}
