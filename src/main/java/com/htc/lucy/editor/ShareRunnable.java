/*
 * First half of a share. It reads the cursor position detail, the text content and the saved
 * document JSON from mHelper on the calling thread. It then posts ShareUiRunnable to mHandler with
 * those values. Without mHelper, it logs and stops.
 */
package com.htc.lucy.editor;

import android.util.Log;

import org.json.JSONObject;

class ShareRunnable implements Runnable {
    final LandingActivity activity;
    /**
     * True means image sharing and false means text, as the log messages show; the value is passed
     * on to captureAndSave.
     */
    final boolean verboseShare;

    ShareRunnable(LandingActivity activity, final boolean verbose) {
        this.activity = activity;
        this.verboseShare = verbose;
    }

    @Override
    public void run() {
        if (null == activity.mHelper) {
            Log.w("Lucy", "mHelper is null when share " + (verboseShare? "image": "text"));
            return;
        }

        final String title = activity.mHelper.getCursorPositionDetail();
        final String buffer = activity.mHelper.getTextContent();
        final JSONObject noteMetaData = activity.mHelper.saveDocument();

        activity.mHandler.post(new ShareUiRunnable(this, title, buffer, noteMetaData));
    }
}
