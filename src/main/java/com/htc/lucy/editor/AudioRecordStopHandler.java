/*
 * Handles the record block's requestStop event: it answers result true, stops the helper's
 * recorder and then calls startRecording(true).
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.AsyncResponder;
import com.htc.doc.layoutEngine.api.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

class AudioRecordStopHandler implements EventListener {

    final AudioRecordTask task;

    AudioRecordStopHandler(AudioRecordTask owner) {
        task = owner;
    }

    @Override
    public void onEvent(JSONObject params, AsyncResponder listener) {
        try {
            // The reply goes out before stop, so the page gets result true even when the recorder
            // is null and stop throws the NullPointerException caught below.
            listener.invokeAsync(new JSONObject("{'result':true}"));
            task.helper.audioRecorder.stop();
            task.helper.startRecording(true);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
