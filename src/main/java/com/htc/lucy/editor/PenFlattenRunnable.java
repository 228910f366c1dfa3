/*
 * Runs the pen view's default-mode editing-area update; ObjectInsertHandler posts it after an
 * insert returns null.
 */
package com.htc.lucy.editor;

class PenFlattenRunnable implements Runnable {
	final ObjectInsertHandler owner;
	PenFlattenRunnable(ObjectInsertHandler owner) {
		this.owner = owner;
	}
    @Override
    public void run() {
    	owner.activity.mPenView.updateEditingArea2(FlattenMode.FLATTEN_DEFAULT);
    }
}
