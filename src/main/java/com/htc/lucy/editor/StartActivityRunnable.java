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
        // Request code 3 is what onActivityResult receives for this launch.
        activity.startActivityForResult(intent, 3);
    }

}
