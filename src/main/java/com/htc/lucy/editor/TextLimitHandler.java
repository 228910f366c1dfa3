/*
 * Answers each text-limit event at once, then at most once every 1.5 s shows the limit toast and
 * clears the document's undo stack. It keeps the time of the last toast on the EditorHelper.
 */
package com.htc.lucy.editor;

import android.content.Context;
import android.widget.Toast;

import com.htc.doc.layoutEngine.api.AsyncResponder;
import com.htc.doc.layoutEngine.api.EventListener;
import com.htc.lucy.R;

import org.json.JSONObject;

class TextLimitHandler implements EventListener {

    final Context context;
    final EditorHelper editor;

    TextLimitHandler(EditorHelper doc, Context context) {
        editor = doc;
        this.context = context;
    }

    @Override
    public void onEvent(JSONObject obj, AsyncResponder responder) {
        // The responder is answered before the throttle check, so every event gets a reply even
        // when the toast is skipped.
        responder.invokeAsync(new JSONObject());
        long currentTime = System.currentTimeMillis();
        long lastUpdateTime = editor.lastUpdateTime;
        // For example, with the last toast at 10000 ms, an event at 11000 gives 1000 and is
        // skipped, while one at 11600 gives 1600 and shows the toast.
        long internal = currentTime - lastUpdateTime;

        // show the limit message at most once every 1.5 seconds
        if (internal > 1500L) {
            editor.lastUpdateTime = currentTime;
            Toast.makeText(context, R.string.textarea_limit_msg, Toast.LENGTH_SHORT).show();
            if (editor.document != null)
                editor.document.cleanUndoStack();
        }
    }

}
