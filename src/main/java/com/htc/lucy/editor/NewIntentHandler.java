/*
 * Handles a new intent once the save callback reports. A true result shows a progress dialog and
 * defers the intent to an IntentSaveCompleteListener on mBase; a false result sets and handles the
 * intent at once. Afterwards it shows dialog 19 if the activity is active but not yet marked
 * created.
 */
package com.htc.lucy.editor;

import android.content.Intent;
import android.util.Log;

import com.htc.lib1.cc.app.ProgressDialog;
import com.htc.lucy.R;

class NewIntentHandler implements SaveCallback {
    
    final LandingActivity activity;
    final Intent intent;
    final String action;
    
    NewIntentHandler(LandingActivity activity, Intent intent, String action) {
        this.activity = activity;
        this.intent = intent;
        this.action = action;
    }
    
    @Override
    public void onResult(boolean result) {
        if (result) {
            final Intent i = intent;
            final String a = action;
            
            if (activity._progressDialog != null) {
                // An existing dialog is only logged; the new one below replaces the reference.
                Log.e("PDLG", "[onNewIntent]progress dlg already exist");
            }

            // No dialog is shown while finishing, but the listener is still registered.
            if (!activity.isFinishing()) {
               activity._progressDialog = ProgressDialog.show(activity.mContext, 
                       activity.getString(R.string.save_note_progress_title), 
                       activity.getString(R.string.save_note_progress_msg), 
                       true, 
                       false);
            }
            activity.mBase.setListener(new IntentSaveCompleteListener(this, i, a));
        } else {
            activity.setIntent(intent);
            if (!activity.HandleIntent(intent)) {
                // if handling the intent fails, finish self.
                activity.finish();
                // Returning here skips the dialog 19 check below.
                return;
            } else {
                if (action.equals("com.htc.lucy.LAUNCHLUCY") && activity.mBase != null && activity.mBase.getCurrentNote() != null) {                
                    activity.setNoteTitle(activity.mBase.getCurrentNote().getTitle());
                }
            }
        }
        
        boolean isActivityActive = activity.mIsActivityActive;
        boolean isActivityCreated = activity.mIsCreated;
        // mIsCreated becomes true whether or not the dialog was shown, so this block is skipped on
        // later calls while the flag stays true.
        if(isActivityActive && !isActivityCreated) {
            boolean isFirstFromHome = activity._isFirstFromHome;
            boolean isDialogSHowing = activity.isShowDialog();
            if(!isFirstFromHome && !isDialogSHowing)
                activity.showDialog(19);
            activity.mIsCreated = true;
        }
    }
    
}
