/*
 * Handles scroll-area messages while the pen view is active: what 0 activates the area and fades
 * it in, what 1 fades it out and deactivates it. Any other value, or a missing or inactive pen
 * view, changes nothing.
 */
package com.htc.lucy.editor;

import android.os.Handler;
import android.os.Message;

class ScrollAreaHandler extends Handler {

    final LandingActivity activity;
    
    ScrollAreaHandler(LandingActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        if ((msg.what == 0) && (this.activity.mScrollArea != null) && (this.activity.mPenView != null) && (this.activity.mPenView.getActivate())) {
            this.activity.mScrollArea.setActivate(true);
            this.activity.mScrollArea.fadeIn();
        }

        if ((msg.what == 1) && (this.activity.mScrollArea != null) && (this.activity.mPenView != null) && (this.activity.mPenView.getActivate())) {
            this.activity.mScrollArea.fadeOut();
            this.activity.mScrollArea.setActivate(false);
        }
    }
    
}
