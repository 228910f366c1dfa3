/*
 * Shows a one-button alert for a requestAlert event, using the title and message found under the
 * event's data object. The request is answered only once the dialog is dismissed.
 */
package com.htc.doc.layoutEngine.dialog;

import com.htc.doc.layoutEngine.api.AsyncResponder;
import com.htc.doc.layoutEngine.api.EventListener;
import com.htc.lib1.cc.widget.ab;
import com.htc.lib1.cc.widget.AlertDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

class AlertHandler implements EventListener {
    final DialogEventBinder owner;
    
    AlertHandler(DialogEventBinder owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(JSONObject data, AsyncResponder responder) {
        assert(owner.context != null && owner.listener != null);
        if (owner.context != null && owner.listener != null) {
            // The responder is stored on the binder before the dialog is built, and
            // AlertDismissHandler answers it later; a later alert or confirmation overwrites this
            // shared slot.
            owner.pendingCallback = responder;
            try {
                JSONObject alertData = data.getJSONObject("data");
                String title = alertData.getString("title");
                String message = alertData.getString("message");
                AlertDialogBuilder builder = new AlertDialogBuilder(owner.context);
                builder.a(title);
                builder.b(message);
                // The button label id is resolved by name through the PickerController.
                int id = owner.listener.resolveId("select_ok");
                builder.a(id, null);
                ab dialog = builder.a();
                dialog.setOnDismissListener(new AlertDismissHandler(this));
                dialog.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
