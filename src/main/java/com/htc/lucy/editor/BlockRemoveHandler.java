/*
 * Responds to a block removal event from the page with a short vibration and a confirmation
 * dialog. Only the positive button acts, clearing the audio box through
 * BlockRemoveConfirmListener, while cancel just closes the dialog.
 */
package com.htc.lucy.editor;

import android.content.Context;
import android.os.Vibrator;

import com.htc.doc.layoutEngine.api.AsyncResponder;
import com.htc.doc.layoutEngine.api.EventListener;
import com.htc.lib1.cc.widget.AlertDialogBuilder;
import com.htc.lucy.R;

import org.json.JSONObject;

class BlockRemoveHandler implements EventListener {
    final EditorHelper helper;

    BlockRemoveHandler(EditorHelper owner) {
        helper = owner;
    }

    @Override
    public void onEvent(JSONObject params, AsyncResponder listener) {
        // The vibrator service is fetched once and cached in the helper; without a context no
        // vibration happens.
        if (helper.vibrator == null && helper.context != null) {
            helper.vibrator = ((Vibrator) helper.context.getSystemService(Context.VIBRATOR_SERVICE));
        }
        if (helper.vibrator != null) {
            // Vibrates for 50 milliseconds.
            helper.vibrator.vibrate(50);
        }
        AlertDialogBuilder dialog = new AlertDialogBuilder(helper.context);
        dialog.setMessage(R.string.block_remove_confirm)
                .setTitle(R.string.block_remove_title)
                .setPositiveButton(R.string.block_remove, new BlockRemoveConfirmListener(this))
                .setNegativeButton(R.string.block_remove_cancel, null)
                .create().show();
    }
}
