/*
 * Second step of the archive flow, run when mBase reports a result. Each callback first detaches
 * itself from mBase, and only the NoteSaved value goes on. That path shows or retitles the
 * activity's progress dialog for sharing and wires ArchiveCancelListener to it. It then starts
 * shareNote with the downstream listener held here.
 */
package com.htc.lucy.editor;

import android.util.Log;

import com.htc.lucy.R;
import com.htc.lucy.util.ValueListener;

class ArchiveSaveListener implements ValueListener {
    final LandingActivity activity;
    final ValueListener listener;

    ArchiveSaveListener(LandingActivity activity, ValueListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onValue(String str, Object obj)
    {
        // Detached before str is checked, so the base stops calling back here whatever value
        // arrived.
        activity.mBase.setListener((ValueListener) null);
        Log.i("Lucy", "clickArchive " + str + " completed!, set mbase complete listener null");

        // Any other value ends here, with no dialog and no share.
        if (str.equals("NoteSaved")) {
            {
                // A dialog left by the save step is reused by swapping its title and message;
                // otherwise a new one is created.
                if (null == activity._progressDialog) {
                    activity._progressDialog = com.htc.lib1.cc.app.ProgressDialog.a(activity.mContext, activity.getString(R.string.share_file_progress_title),
                            activity.getString(R.string.share_file_progress_msg), true, false);
                    Log.i("Lucy", "clickArchive show " + activity.getString(R.string.share_file_progress_title));
                } else {
                    activity._progressDialog.setTitle(activity.getString(R.string.share_file_progress_title));
                    activity._progressDialog.a(activity.getString(R.string.share_file_progress_msg));
                    Log.i("Lucy", "clickArchive change title to " + activity.getString(R.string.share_file_progress_title));
                }

                activity._progressDialog.setOnCancelListener(new ArchiveCancelListener(this));
                // Back cancels the dialog and so triggers ArchiveCancelListener, while touches
                // outside it are ignored.
                activity._progressDialog.setCancelable(true);
                activity._progressDialog.setCanceledOnTouchOutside(false);

                // The application context is passed here, not the activity; this.listener is
                // handed on for the completion callback.
                activity.mBase.shareNote(activity.getApplicationContext(), this.listener);
            }
        }
    }
}
