/*
 * On an input focus in accountTemplate, calls close on the PickerController when one is set;
 * InputBlurHandler calls show on blur.
 */
package com.htc.doc.layoutEngine.dialog;

import com.htc.doc.layoutEngine.api.AsyncResponder;
import com.htc.doc.layoutEngine.api.EventListener;

import org.json.JSONObject;

class InputFocusHandler implements EventListener {
    final DialogEventBinder owner;
    
    InputFocusHandler(DialogEventBinder owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(JSONObject data, AsyncResponder responder) {
        if (owner.listener != null) {
           owner.listener.close(); 
        }
    }
}
