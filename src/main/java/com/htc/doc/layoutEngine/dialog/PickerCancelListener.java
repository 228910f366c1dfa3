/*
 * Closes an open photo request with an empty list when the option dialog is cancelled, then clears
 * pendingCallback so another request can be taken; with no open request it does nothing.
 */
package com.htc.doc.layoutEngine.dialog;

import android.content.DialogInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PickerCancelListener implements DialogInterface.OnCancelListener {
    final PhotoPicker owner;
    PickerCancelListener(PhotoPicker owner) {
        this.owner = owner;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        if (owner.pendingCallback != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("list", new JSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            owner.pendingCallback.invokeAsync(result);
            owner.pendingCallback = null;
        }
    }
}
