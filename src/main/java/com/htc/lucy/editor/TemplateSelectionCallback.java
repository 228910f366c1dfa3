/*
 * Waits for the editor UI to initialize: once ready it passes the stored intent to
 * handleTemplateSelection with a TemplateHandleListener, and on failure it logs and finishes the
 * activity.
 */
package com.htc.lucy.editor;

import android.content.Intent;
import android.util.Log;

class TemplateSelectionCallback implements ToggleListener {

    final LandingActivity activity;
    final Intent intent;
    
    TemplateSelectionCallback(LandingActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }
    
    @Override
    public void onInitialized() {
        this.activity.handleTemplateSelection(this.intent, new TemplateHandleListener(this));
    }

    @Override
    public void onInitFailed() {
        Log.e("Lucy", "UI cannot be initialized after several tries");
        this.activity.finish();
    }
   
}
