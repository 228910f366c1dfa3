/*
 * Builds the confirmation dialog for a confirmation event, with the title, message and both button
 * labels resolved by name through the PickerController.
 */
package com.htc.doc.layoutEngine.dialog;

import com.htc.doc.layoutEngine.api.AsyncResponder;
import com.htc.doc.layoutEngine.api.EventListener;
import com.htc.lib1.cc.widget.AlertDialogBuilder;

import org.json.JSONObject;

class ConfirmHandler implements EventListener {
    final DialogEventBinder owner;
    
    ConfirmHandler(DialogEventBinder owner) {
        this.owner = owner;
    }
    
    @Override
    public void onEvent(JSONObject data, AsyncResponder responder) {
        assert(owner.context != null && owner.listener != null);
        if (owner.context != null && owner.listener != null) {
            owner.pendingCallback = responder;
            // One result object is shared by the OK, cancel-button and cancel listeners; whichever
            // fires sets confirmInfo in it and answers the stored pendingCallback.
            JSONObject result = new JSONObject();
            AlertDialogBuilder builder = new AlertDialogBuilder(owner.context);
            builder.a(owner.listener.resolveId("delete_confirm_title"))
            .b(owner.listener.resolveId("delete_confirm_msg"))
            .a(owner.listener.resolveId("select_ok"), new ConfirmOkHandler(this, result))
            .b(owner.listener.resolveId("select_cancel"), new ConfirmNoHandler(this, result))
            .a(new ConfirmCancelHandler(this, result))
            .b();
        }
    }
}
