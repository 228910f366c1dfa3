/*
 * Event listener that answers any event with an empty JSON object, ignoring its parameters; the
 * helper reference is only stored.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.AsyncResponder;
import com.htc.doc.layoutEngine.api.EventListener;

import org.json.JSONObject;

class EmptyEventHandler implements EventListener {

    final EditorHelper helper;

    EmptyEventHandler(EditorHelper owner) {
        helper = owner;
    }

    @Override
    public void onEvent(JSONObject params, AsyncResponder listener) {
        listener.invokeAsync(new JSONObject());
    }
}
