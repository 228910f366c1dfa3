/*
 * Answers the record block's getDuration event with the recorder's duration scaled by 1000,
 * reaching the helper through the AudioRecordTask that registers this handler.
 */
package com.htc.lucy.editor;

import android.util.Log;

import com.htc.doc.layoutEngine.api.AsyncResponder;
import com.htc.doc.layoutEngine.api.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

class AudioRecordGetDurationHandler implements EventListener {

    final AudioRecordTask task;

    AudioRecordGetDurationHandler(AudioRecordTask owner) {
        task = owner;
    }

    @Override
    public void onEvent(JSONObject params, AsyncResponder listener) {
        try {
            if (task.helper.audioRecorder != null) {
                // A duration of 4 is stored in pendingCount and sent as total 4000; with no
                // recorder nothing is stored and the page gets no reply.
                task.helper.pendingCount = task.helper.audioRecorder.getDuration() * 1000;
                Log.i("HtcEditorHelper", "getDuration:" + task.helper.pendingCount);
                listener.invokeAsync(new JSONObject("{'result':true, 'total': " + task.helper.pendingCount + "}"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
