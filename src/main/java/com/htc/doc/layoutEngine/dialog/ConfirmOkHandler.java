/*
 * Handles the OK button of the confirmation dialog: it sets confirmInfo to OK, calls hide on the
 * PickerController when one is set, and then answers the binder's pending responder with the
 * shared result.
 */
package com.htc.doc.layoutEngine.dialog;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

class ConfirmOkHandler implements DialogInterface.OnClickListener {
    final ConfirmHandler owner;
    final JSONObject result;
    
    ConfirmOkHandler(ConfirmHandler owner, JSONObject result) {
        this.owner = owner;
        this.result = result;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        try {
            result.put("confirmInfo", "OK");
            if (owner.owner.listener != null) {
                owner.owner.listener.hide();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        owner.owner.pendingCallback.invokeAsync(result);
    }
}
