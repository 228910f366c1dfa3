/*
 * On load completion, schedules WebResourceInterceptDismissRunnable on the activity's handler 100
 * ms later; onPrepare does nothing.
 */
package com.htc.lucy.editor;

import android.util.Log;

import com.htc.lucy.util.LoadCallback;

class WebResourceInterceptCallback implements LoadCallback {

    final LandingActivity activity;
    
    WebResourceInterceptCallback(LandingActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onPrepare() {
    }

    @Override
    public void onComplete() {
        Log.i("Lucy", "check willEndWebResourceResponseIntercept");
        this.activity.mHandler.postDelayed(new WebResourceInterceptDismissRunnable(this), 100L);
    }
    
}
