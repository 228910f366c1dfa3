/*
 * When the alert closes, answers the binder's pending responder with an empty object, so the
 * requesting side learns the alert is gone.
 */
package com.htc.doc.layoutEngine.dialog;

import android.content.DialogInterface;

import org.json.JSONObject;

class AlertDismissHandler implements DialogInterface.OnDismissListener {
    final AlertHandler owner;
    
    AlertDismissHandler(AlertHandler owner) {
        this.owner = owner;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (owner.owner.pendingCallback != null) {
            owner.owner.pendingCallback.invokeAsync(new JSONObject());
        }
    }
}
