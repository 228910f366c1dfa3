package com.htc.lucy.editor;

import android.util.Log;

import com.htc.lib1.cc.app.ProgressDialog;
import com.htc.lucy.R;
import com.htc.lucy.util.ValueListener;

class ProgressCallback implements DirtyCheckListener
{
	  final LandingActivity activity;
    final boolean showBrowsingAfterSave;
    
    ProgressCallback(final LandingActivity activity, final boolean showBrowsingAfterSave) {
        this.activity = activity;
        this.showBrowsingAfterSave = showBrowsingAfterSave;
    }
    public void onSaveFinished(boolean isStart)
    {

        if (isStart)
        {
            // An existing dialog is logged and dismissed; its reference is then replaced by the new one
            // unless the activity is finishing.
            if (activity._progressDialog != null) {
                Log.e("PDLG", "[goBrowsingPage]progress dlg already exist");
                activity._progressDialog.dismiss();
                activity._progressDialog = null;
            }
            if (!activity.isFinishing()) {
                activity._progressDialog = ProgressDialog.show(activity.mContext,
                       activity.getResources().getString(R.string.save_note_progress_title), 
                       activity.getResources().getString(R.string.save_note_progress_msg), true, false);
            }
        }
        else
        {
            // When the save ends, the listener is detached before moving to browsing; a new note
            // left empty was not saved and its row goes.
            activity.mBase.setListener((ValueListener) null);
            activity.checkDeleteNote.run();
            if (showBrowsingAfterSave) {
                activity.startBrowsing(true);
            } else {
                activity.startBrowsingPageIntent();
            }
        }
    }
}
