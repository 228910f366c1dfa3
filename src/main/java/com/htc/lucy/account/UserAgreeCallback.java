package com.htc.lucy.account;

import android.util.Log;

import com.htc.lib1.dialog.ResultCallback;

/**
 * Either runnable may be null, and then that answer does nothing beyond logging.
 */
class UserAgreeCallback implements ResultCallback {
    final NotesLoginWindow window;
 // on callback need to do after login success
    final Runnable onSuccess;
 // on callback need to do after login fail
    final Runnable onFailure;
    
    UserAgreeCallback (NotesLoginWindow window, Runnable onSuccess, Runnable onFailure) {
       this.window = window;
       this.onSuccess = onSuccess;
       this.onFailure = onFailure;
    }
    
    // call back with the user's agree or cancel answer
    @Override
    public void onResult(int result) {
        Log.i("Lucy", "UserAgree login result = " + result);
        
        // Only a result of 1 counts as agreement; every other value, including 0, runs onFailure.
        if (result == 1) {
            Log.i("Lucy", "UserAgree Login result yes");
            if (onSuccess != null) {
                onSuccess.run();
            }
        } else {
            Log.i("Lucy", "UserAgree Login result no");
            if (onFailure != null) {
                onFailure.run();
            }
        }
    }
}
