/*
 * Finishes an audio recording off the UI thread. It detaches the record block's listeners and
 * tells the block that recording stopped, resolves the audio URL, and measures the clip. It then
 * either updates the audio box or replaces the record block with a new audio element. It expects
 * two arguments, a Boolean and a block id, and reads and clears shared fields of the EditorHelper
 * it was built with. The new element id, or null, reaches onPostExecute.
 */
package com.htc.lucy.editor;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.htc.doc.layoutEngine.api.Area;
import com.htc.doc.layoutEngine.api.AudioBox;
import com.htc.doc.layoutEngine.api.BlockElement;
import com.htc.doc.layoutEngine.api.BoxValues;
import com.htc.doc.layoutEngine.api.EventBridge;
import com.htc.doc.layoutEngine.api.LayoutRect;
import com.htc.doc.layoutEngine.api.LinkElement;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

class RecorderStopTask extends AsyncTask {
    final EditorHelper editor;
    RecorderStopTask(EditorHelper doc) {
        editor = doc;
    }

    @Override
    protected Object doInBackground(Object... args) {
        return recordInBackground(args);
    }
    @Override
    protected void onPostExecute(Object result) {
        onRecordingStopped((String) result);
    }

    /**
     * Returns null without doing anything unless exactly two arguments are given.
     */
    protected String recordInBackground(Object... args) {
        if (args == null || 2 != args.length)
            return null;
        final boolean start = (Boolean) args[0];
        final String blockId = (String) args[1];
        EventBridge brigde = (EventBridge) editor.document;
        String newId = null;
        try {
            Log.d("Lucy", "Stop recorder id: " + blockId + ", URL:" + editor.audioUrl);
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date date = new Date();
            editor.recordPath = fmt.format(date);
            // detach the record block's listeners and tell it that recording stopped
            brigde.setOnEventListener("audioRecordBlockElement", "requestLongPress", null);
            brigde.setOnEventListener("audioRecordBlockElement", "getDuration", null);
            brigde.setOnEventListener("audioRecordBlockElement", "requestStop", null);
            brigde.sendEvent(blockId, "audioRecordBlockElement", "updateStop", new JSONObject());

            // read uri from block
            if (editor.audioUrl == null) {
                if (editor.isSupportingAudioBox()){
                    AudioBox audioBox = editor.document.getAudioBox();
                    editor.audioUrl = audioBox.url();
                } else{
                    LinkElement block = (LinkElement) editor.document.getAreaHelper().getBlockElement(blockId);
                    editor.audioUrl = block.url();
                }
                Log.d("Lucy", "Tune recorder id: " + blockId + ", URL:" + editor.audioUrl);
            }
            player = MediaPlayer.create(editor.context, Uri.parse(editor.audioUrl.getPath()));
            if (null != player) {
                // The duration is rounded up to whole seconds, kept in milliseconds: 2345 ms gives
                // ceil(2.345) = 3, so 3000. When no player is created, it is 0.
                editor.pendingCount = (int) (Math.ceil(player.getDuration() / 1000f) * 1000);
                player.release();
                player = null;
            } else
                editor.pendingCount = 0;

            if (editor.isSupportingAudioBox()) {
                AudioBox audioBox = editor.document.getAudioBox();
                audioBox.url(editor.audioUrl);
                audioBox.duration(editor.pendingCount);
                audioBox.startPlayMode();
            } else {
                BlockElement blockElement = editor.document.getAreaHelper().getBlockElement(blockId);
                Area area = editor.document.getAreaHelper().getArea(blockElement.owner());
                BoxValues originBox = blockElement.tranBoundingBox();
                LayoutRect rect = area.rect();
                // y holds the horizontal centre, the two left edges plus half the width; for
                // example, left 10, outer left 20 and width 100 give 80. x holds the vertical
                // centre plus 1. They are passed in that order below.
                int y = (Integer)originBox.left + rect.outerBox.left + ((Integer) originBox.width) / 2;
                int x = rect.outerBox.top + (Integer) originBox.top + 1 + ((Integer) originBox.height) / 2;

                // The record block is removed before the new audio element is inserted at its
                // centre point.
                blockElement.remove(false);

                newId = editor.document.getEditingCommander().insertAudioBlockElement(
                        editor.audioUrl, editor.recordPath, editor.pendingCount, null, 1.0d, 1.0d, 0d, false, 0, y, x, false);
                // When start is true, the new element is scrolled to, offset by half the visible
                // height converted by the current scale.
                if (start) {
                    editor.document.scrollToLayoutObject(newId
                            , -(int) (editor.webView.getHeight() / editor.webView.getCurrentScale() / 2.0f));
                }
            }
            editor.audioUrl = null;
            editor.audioRecorder = null;
        } catch (Exception e) {
            e.printStackTrace();
            // Failures clear the same fields as success, so the next recording resolves its URL
            // again.
            editor.audioUrl = null;
            editor.audioRecorder = null;
        }
        return newId;
    }

    /**
     * The dialog is shown only if player is still set, which happens when an exception is thrown
     * after MediaPlayer.create returned a player and before it was released.
     */
    protected void onRecordingStopped(String newId) {
        if (null != player && editor.webView != null) {
            editor.showAudioBrokenDialog(newId);
        }
    }

    MediaPlayer player = null;
}
