/*
 * Runs when the archive step reports completion: it dismisses and clears the activity's progress
 * dialog, then passes the produced file path to shareFileTo, at most once per listener instance.
 */
package com.htc.lucy.editor;

import android.util.Log;

import com.htc.lucy.util.ValueListener;

class ArchiveCompletionListener implements ValueListener {
    final LandingActivity activity;
    boolean exported;

    ArchiveCompletionListener(LandingActivity activity) {
        this.activity = activity;
        this.exported = false;
    }

    @Override
    public void onValue(String str, Object obj) {
        Log.d("ARCHIVE", "clickArchive, " + str + " completed!");
        if (null != this.activity._progressDialog) {
            this.activity._progressDialog.dismiss();
            Log.d("ARCHIVE", "clickArchive progress dlg dimissed!");
            this.activity._progressDialog = null;
        }
        // The exported flag means a second completion callback only dismisses the dialog and does
        // not share again.
        if (true != exported)
        {
            exported = true;
            // obj must be a String path; any other type fails this cast.
            final String filePath = (String)obj;
            this.activity.shareFileTo(filePath);
        }
    }
}
