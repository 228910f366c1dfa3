/*
 * Button handler that ends the activity with finish(), treating the positive, negative and neutral
 * buttons all alike.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class OnClickFinisher implements DialogInterface.OnClickListener {
    
    final LandingActivity activity;
    
    OnClickFinisher(LandingActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
    
}
