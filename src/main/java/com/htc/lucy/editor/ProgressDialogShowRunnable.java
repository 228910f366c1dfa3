/*
 * Posted by CameraModeCallback.onReset to show the capture progress dialog on the handler's
 * thread, keeping it in the activity's shared _progressDialog field.
 */
package com.htc.lucy.editor;

import android.util.Log;

import com.htc.lucy.R;

class ProgressDialogShowRunnable implements Runnable {

    final CameraModeCallback parent;
    
    ProgressDialogShowRunnable(CameraModeCallback parent) {
        this.parent = parent;
    }
    
    @Override
    public void run() {
        // A leftover dialog is dismissed first so it is not left showing once the field is
        // overwritten.
        if (this.parent.activity._progressDialog != null) {
            Log.e("PDLG", "[onBeginShut]progress dlg already exist");
            this.parent.activity._progressDialog.dismiss();
            this.parent.activity._progressDialog = null;
        }
        this.parent.activity._progressDialog = com.htc.lib1.cc.app.ProgressDialog.a(this.parent.activity.mContext,
                this.parent.activity.getResources().getString(R.string.capture_progress_title),
                this.parent.activity.getResources().getString(R.string.capture_progress_msg), true, false);            
    }
    
}
