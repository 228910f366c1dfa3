/*
 * Starts a recording in the editor page when run. It either reuses the document's audio box or
 * inserts a new audio record block, and keeps the resulting id in the helper's recordId. It then
 * registers getDuration and requestStop handlers for record blocks, which reach the helper's
 * recorder through this task. Last, it passes recordId to the optional callback.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.AudioBox;
import com.htc.doc.layoutEngine.api.Document2;
import com.htc.doc.layoutEngine.api.EditingCommander;
import com.htc.doc.layoutEngine.api.EventBridge;
import com.htc.lucy.R;
import com.htc.lucy.audio.AudioCallback;

import java.net.URL;

import org.json.JSONObject;

class AudioRecordTask implements Runnable {

    final EventBridge eventHandler;
    final Document2 editorView;
    final URL recordUrl;
    final AudioCallback recordCallback;
    final EditorHelper helper;

    AudioRecordTask(EditorHelper owner, Document2 editor, EventBridge event, URL url, AudioCallback callback) {
        helper = owner;
        editorView = editor;
        eventHandler = event;
        recordUrl = url;
        recordCallback = callback;
    }

    @Override
    public void run() {
        if (helper.isSupportingAudioBox()) {
            try {
                AudioBox audio = editorView.getAudioBox();
                // If getAudioBox throws, recordId keeps its earlier value, and that earlier value
                // is what the callback below receives.
                helper.recordId = audio.id();
                this.eventHandler.sendEvent(helper.recordId, "audioRecordBlockElement", "updateRecord",
                        new JSONObject());
                audio.url(recordUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                EditingCommander commander = editorView.getEditingCommander();
                // The block goes in after a non-breaking space, and its returned id is needed by
                // the line break, event and scroll calls that follow.
                commander.insertHTML("&nbsp;", true);
                helper.recordId = commander.insertAudioRecordBlockElement(recordUrl,
                        helper.context.getResources().getString(R.string.recording_msg),
                        null, 1.0, 1.0, 0.0, true, 0);
                commander.insertLineBreakAccordingToBlockElement(helper.recordId, true);
                this.eventHandler.sendEvent(helper.recordId, "audioRecordBlockElement", "updateRecord",
                        new JSONObject());
                // Scrolls so that the new record block sits in the middle of the view.
                editorView.scrollToLayoutObject(helper.recordId,
                        -(int) (helper.webView.getHeight() / helper.webView.getCurrentScale() / 2));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // These listeners are registered after either branch, even when the insertion threw and
        // was caught.
        this.eventHandler.setOnEventListener("audioRecordBlockElement", "getDuration",
                new AudioRecordGetDurationHandler(this));
        this.eventHandler.setOnEventListener("audioRecordBlockElement", "requestStop",
                new AudioRecordStopHandler(this));
        if (recordCallback != null)
            recordCallback.notifyMessage(helper.recordId);
    }
}
