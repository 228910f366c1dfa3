/*
 * Second half of a share, run through mHandler. It rechecks that the activity is alive and that
 * mHelper exists. It then syncs the title and calls captureAndSave with the values ShareRunnable
 * gathered. Finally it restores the cursor from the current note and scrolls to it.
 */
package com.htc.lucy.editor;

import android.util.Log;

import org.json.JSONObject;

class ShareUiRunnable implements Runnable {
    final String buffer;
    final JSONObject noteMetaData;
    final String title;
    final ShareRunnable owner;

    ShareUiRunnable(ShareRunnable owner, final String title, final String buffer, JSONObject metaData) {
        this.owner = owner;
        this.title = title;
        this.buffer = buffer;
        this.noteMetaData = metaData;
    }

    @Override
    public void run() {
        // The activity may have started finishing between the post and this run, so the check is
        // repeated here.
        if (owner.activity.isFinishing())
            return;

        if (null == owner.activity.mHelper) {
            Log.w("Lucy", "mHelper is null when share " + (owner.verboseShare? "image": "text"));
            return;
        }

        this.owner.activity.TitleSync();
        this.owner.activity.mBase.captureAndSave(owner.verboseShare, owner.activity.mEditorView, this.title, this.buffer, this.noteMetaData);

        // Needs mBase to still have a current note; the cursor stored on that note is pushed back
        // into the editor.
        this.owner.activity.mHelper.setCursorPositionDetail(owner.activity.mBase.getCurrentNote().getLastCursorPosition());
        this.owner.activity.mHelper.document.getSelectionHelper().scrollToSelection();
    }
}
