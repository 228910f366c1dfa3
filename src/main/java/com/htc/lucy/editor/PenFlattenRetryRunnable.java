/*
 * Reruns the pen view's default-mode editing-area update; ObjectInsertHandler posts it after an
 * insert returns the error code.
 */
package com.htc.lucy.editor;

class PenFlattenRetryRunnable implements Runnable {
	final ObjectInsertHandler owner;
	PenFlattenRetryRunnable(ObjectInsertHandler owner) {
		this.owner = owner;
	}
    @Override
    public void run() {
    	owner.activity.mPenView.updateEditingArea2(FlattenMode.FLATTEN_DEFAULT);
    }
}
