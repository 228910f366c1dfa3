/*
 * Answers a getDuration event with the helper's recorder duration scaled by 1000, storing it in
 * pendingCount the same way AudioRecordGetDurationHandler does.
 */
package com.htc.lucy.editor;

import android.util.Log;

import com.htc.doc.layoutEngine.api.AsyncResponder;
import com.htc.doc.layoutEngine.api.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

class GetDurationHandler implements EventListener {

    final EditorHelper helper;

    GetDurationHandler(EditorHelper owner) {
        helper = owner;
    }

    @Override
    public void onEvent(JSONObject params, AsyncResponder listener) {
        try {
            // Without a recorder, nothing is stored and no reply is sent; a duration of 2 is
            // reported as total 2000.
            if (helper.audioRecorder != null) {
                helper.pendingCount = helper.audioRecorder.getDuration() * 1000;
                Log.i("HtcEditorHelper", "getDuration:" + helper.pendingCount);
                listener.invokeAsync(new JSONObject("{'result':true, 'total': " + helper.pendingCount + "}"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
