/*
 * On the UI thread, scrolls the editor to the adjusted y with soft input switched off, then
 * restores the value setShowSoftInput returned. It also moves the pen drawing to the pen view's y
 * and clears its out-of-bound shift.
 */
package com.htc.lucy.editor;

import com.htc.lucy.pen.PenDrawView;

class ScrollAdjuster implements Runnable {
	final ObjectInsertHandler owner;
	final int scrollY;
	final PenDrawView penDraw;
	ScrollAdjuster(ObjectInsertHandler owner, int scrollY, PenDrawView penDraw) {
		this.owner = owner;
		this.scrollY = scrollY;
		this.penDraw = penDraw;
	}
    @Override
    public void run() {
    	boolean showSoft= owner.activity.mEditorView.setShowSoftInput(false);
    	owner.activity.mEditorView.scrollTo(owner.activity.mEditorView.getScrollX(), scrollY);
    	owner.activity.mEditorView.setShowSoftInput(showSoft);
        penDraw.setY(owner.activity.mPenView.getY());
        penDraw.setOutOfBoundShift(0);
    }
}
