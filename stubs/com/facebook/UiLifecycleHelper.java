// Stand-in for the Facebook Android SDK 3.x class com.facebook.UiLifecycleHelper: follows the host
// activity's lifecycle and hands the result of a tracked share dialog to the app's callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
    private static final String KEY_PENDING_CALL = "com.facebook.UiLifecycleHelper.pendingCall";

    private final Activity activity;
    private final Session.StatusCallback callback;
    private FacebookDialog.PendingCall pendingCall;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            pendingCall = savedInstanceState.getParcelable(KEY_PENDING_CALL);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_PENDING_CALL, pendingCall);
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
        pendingCall = call;
    }

    /**
     * A result for the tracked call goes to the callback: RESULT_OK completes it, anything else is
     * an error (the share was cancelled or failed). Results of other requests are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
        FacebookDialog.PendingCall call = pendingCall;
        if (call == null || call.getRequestCode() != requestCode) {
            return;
        }
        pendingCall = null;
        Bundle results = (data != null && data.getExtras() != null) ? data.getExtras() : new Bundle();
        if (dialogCallback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && call.getError() == null) {
            dialogCallback.onComplete(call, results);
        } else {
            Exception error = call.getError() != null ? call.getError() : new Exception("share not completed");
            dialogCallback.onError(call, error, results);
        }
    }
}
