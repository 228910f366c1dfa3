/*
 * Replies result true to the page's stop request, then stops the helper's recorder and calls
 * startRecording(true).
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.AsyncResponder;
import com.htc.doc.layoutEngine.api.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

class StopRecordingHandler implements EventListener {

    final EditorHelper helper;

    StopRecordingHandler(EditorHelper owner) {
        helper = owner;
    }

    @Override
    public void onEvent(JSONObject params, AsyncResponder listener) {
        try {
            // The reply precedes stop, so result true goes out even when a null recorder makes
            // stop throw the NullPointerException caught below.
            listener.invokeAsync(new JSONObject("{'result':true}"));
            helper.audioRecorder.stop();
            helper.startRecording(true);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
