/*
 * On a removeItem event from accountTemplate, calls open on the PickerController when one is set.
 */
package com.htc.doc.layoutEngine.dialog;

import com.htc.doc.layoutEngine.api.AsyncResponder;
import com.htc.doc.layoutEngine.api.EventListener;

import org.json.JSONObject;

class RemoveItemHandler implements EventListener {
    final DialogEventBinder owner;
    
    RemoveItemHandler(DialogEventBinder owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(JSONObject data, AsyncResponder responder) {
        if (owner.listener != null) {
            owner.listener.open(); 
        }
    }
}
