package com.htc.lucy.editor;

import android.util.Log;

import org.json.JSONObject;

/**
 * Reads title, buffer and metadata from mHelper, then posts ShareUiRunnable to mHandler to do the
 * share. verboseShare picks image or text.
 */
class ShareRunnable implements Runnable {
    final LandingActivity activity;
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

        // Pending inserted HTML is flushed first so that the buffer read below includes it.
        LucyHtmlInserter inserter = (null != activity.mHelper.getHtmlInserter())? activity.mHelper.getHtmlInserter(): null;
        if (null != inserter)
            inserter.flush();

        final String title = activity.mHelper.getTitle();
        final String buffer = activity.mHelper.getBuffer();
        final JSONObject noteMetaData = activity.mHelper.getNoteMetaData();

        activity.mHandler.post(new ShareUiRunnable(this, title, buffer, noteMetaData));
    }
}
