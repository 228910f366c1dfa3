/*
 * Runs the pen view's editing-area update for a flatten mode and writes whether it succeeded into
 * the UPDATE_EDIT_AREA_SUCCESS slot of the shared results. It then notifies a thread waiting on
 * penTransaction.
 */
package com.htc.lucy.editor;

class PenEditAreaUpdater implements Runnable {
    final LandingActivity activity;
    final boolean[] results;
    final FlattenMode flattenType;
    PenEditAreaUpdater(LandingActivity activity, boolean[] result, FlattenMode flattenType) {
        this.activity = activity;
        this.results = result;
        this.flattenType = flattenType;
    }
    @Override
	public void run() {
        synchronized (activity.penTransaction) {
            results[EditResult.UPDATE_EDIT_AREA_SUCCESS.ordinal()] = activity.mPenView.updateEditingArea2(flattenType);
            activity.penTransaction.notify();
        }
    }
}
