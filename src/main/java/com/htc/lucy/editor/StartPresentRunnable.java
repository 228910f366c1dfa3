/*
 * Delayed task that restarts document presenting; it is skipped when the activity is finishing or
 * its helper or document is null.
 */
package com.htc.lucy.editor;

class StartPresentRunnable implements Runnable {
    final NormalModeCallback callback;

    StartPresentRunnable(NormalModeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (!callback.activity.isFinishing() && null != callback.activity.mHelper && callback.activity.mHelper.document != null) {
            callback.activity.mHelper.document.startPresent();
        }
    }
}
