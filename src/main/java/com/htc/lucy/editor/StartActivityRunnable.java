/*
 * Wraps a startActivityForResult call so it can be posted and run later, launching the given
 * intent with REQUEST_TEMPLATE as the request code.
 */
package com.htc.lucy.editor;

import android.content.Intent;

class StartActivityRunnable implements Runnable {
    
    final LandingActivity activity;
    final Intent intent;
    
    StartActivityRunnable(final LandingActivity activity, final Intent intent){
        this.activity = activity;
        this.intent = intent;
    }
    
    @Override
    public void run() {
        // REQUEST_TEMPLATE is what onActivityResult receives for this launch.
        activity.startActivityForResult(intent, LandingActivity.REQUEST_TEMPLATE);
    }

}
