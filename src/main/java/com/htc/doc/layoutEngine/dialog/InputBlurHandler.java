/*
 * On an input blur in accountTemplate, calls show on the PickerController when one is set;
 * InputFocusHandler calls close on focus.
 */
package com.htc.doc.layoutEngine.dialog;

import com.htc.doc.layoutEngine.api.AsyncResponder;
import com.htc.doc.layoutEngine.api.EventListener;

import org.json.JSONObject;

class InputBlurHandler implements EventListener {
    final DialogEventBinder owner;
    
    InputBlurHandler(DialogEventBinder owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(JSONObject data, AsyncResponder responder) {
        if (owner.listener != null) {
            owner.listener.show(); 
        }
    }
}
