/*
 * Handles the cancel button of the confirmation dialog: it sets confirmInfo to CANCEL in the
 * shared result and answers the binder's pending responder, the same reply ConfirmCancelHandler
 * gives on cancel.
 */
package com.htc.doc.layoutEngine.dialog;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

class ConfirmNoHandler implements DialogInterface.OnClickListener {
    final ConfirmHandler owner;
    final JSONObject result;
    
    ConfirmNoHandler(ConfirmHandler owner, JSONObject result) {
        this.owner = owner;
        this.result = result;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        try {
            result.put("confirmInfo", "CANCEL");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        owner.owner.pendingCallback.invokeAsync(result);
    }
}
