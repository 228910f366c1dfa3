/*
 * Shows a short toast with the given message on the activity.
 */
package com.htc.lucy.editor;

import android.widget.Toast;

class ToastTask implements Runnable {
    
    final LandingActivity activity;
    final String message;
    
    ToastTask(LandingActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        // Stamps the static lastToastTime right after showing the toast, and every LandingActivity
        // shares that value.
        LandingActivity.lastToastTime = System.currentTimeMillis();
    }
    
}
