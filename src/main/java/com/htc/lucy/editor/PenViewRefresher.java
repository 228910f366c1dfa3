/*
 * Refreshes the pen view when one exists; when mPenView is null, the posted refresh only logs a
 * warning.
 */
package com.htc.lucy.editor;

import android.util.Log;

class PenViewRefresher implements Runnable {
    final LandingActivity activity;
    PenViewRefresher(LandingActivity activity){
        this.activity = activity;
    }
    @Override
    public void run() {
        if (activity.mPenView != null) {
        	activity.mPenView.refresh();
        } else {
            Log.w("Lucy", "doFlatten mPenView = null");
        }
    }
};
