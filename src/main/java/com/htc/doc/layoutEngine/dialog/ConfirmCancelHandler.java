/*
 * Answers a confirmation with confirmInfo CANCEL when the dialog is cancelled rather than closed
 * by a button. It writes into the result object it shares with the OK and cancel-button handlers.
 */
package com.htc.doc.layoutEngine.dialog;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

class ConfirmCancelHandler implements DialogInterface.OnCancelListener {
    final ConfirmHandler owner;
    final JSONObject result;
    
    ConfirmCancelHandler(ConfirmHandler owner, JSONObject result) {
        this.owner = owner;
        this.result = result;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        try {
            result.put("confirmInfo", "CANCEL");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        owner.owner.pendingCallback.invokeAsync(result);
    }
}
