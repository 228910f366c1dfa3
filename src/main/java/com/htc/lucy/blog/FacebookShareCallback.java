/*
 * Callback for the Facebook share dialog's outcome. On error and on completion alike it logs only
 * in debug mode and then closes the hosting FacebookShareDialog, so both outcomes end that
 * activity.
 */
package com.htc.lucy.blog;

import android.os.Bundle;
import android.util.Log;

import com.facebook.widget.FacebookDialog;
import com.htc.lucy.util.AppConfig;

class FacebookShareCallback implements FacebookDialog.Callback
{
    final FacebookShareDialog dialog;
    FacebookShareCallback(FacebookShareDialog dialog)
    {
        this.dialog=dialog;
    }
    
    @Override
    public void onError(FacebookDialog.PendingCall pendingCall, Exception exception, Bundle bundle)
    {
        if (AppConfig.debugMode)
        {
            Log.e("Lucy", String.format("Error: %s", exception.toString()));
        }
        // Finishing on error too sends a failed share straight back to the caller, with no retry.
        dialog.finish();
    } 

    @Override
    public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle bundle)
    {
        if (AppConfig.debugMode)
        {
            Log.i("Lucy", "post Success!");
        }
        dialog.finish();
    }
}
