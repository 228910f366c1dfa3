/*
 * Retries leaving eraser mode until the current pen draw view releases its action lock. While
 * locked and under 10 retries it calls exitEraserMode with the count plus one; otherwise it
 * flattens any pen content using FLATTEN_CHANGEMODE.
 */
package com.htc.lucy.editor;

import android.util.Log;

import com.htc.lucy.pen.PenDrawView;
import com.htc.lucy.util.AppConfig;

class EraserModeExitRunnable implements Runnable {

    final LandingActivity activity;
    final int retryCount;
    
    EraserModeExitRunnable(LandingActivity activity, int retryCount) {
        this.activity = activity;
        this.retryCount = retryCount;
    }
    
    @Override
    public void run() {
        int repeat = retryCount;
        final PenDrawView penview = this.activity.mPenView.getCurPenDrawView();

        // A null pen draw view counts as unlocked.
        if (((penview != null) && (penview.getActionLock())) && (repeat < 10)) {
            this.activity.exitEraserMode(repeat + 1);
        } else {
            // At 10 the lock never cleared; the exit goes ahead anyway and only logs the timeout.
            if (10 == repeat) {
                Log.w("Lucy", "_retry timeout");
            }

            if (this.activity.mPenView.isEmpty() == false) {
                this.activity.mIsChangeModeFlatten = true;
                this.activity.mEditorView.prepareFlatten();
                this.activity.doFlattenThread(FlattenMode.FLATTEN_CHANGEMODE, null, true);
                this.activity.mIsReEditObjSelected = false;
                if (AppConfig.debugMode) {
                    Log.i("Lucy", "mFlattener.triggerFlatten(), Press back key from Eraser mode");
                }
            }
            if (AppConfig.debugMode)
                Log.i("Lucy", "Press back key exit Eraser mode");
        }
    }
    
}
