/*
 * Dismisses and clears the shared progress dialog after loading, unless a flatten for saving is in
 * progress, in which case the dialog is left showing.
 */
package com.htc.lucy.editor;

import android.util.Log;

class WebResourceInterceptDismissRunnable implements Runnable {

    final WebResourceInterceptCallback parent;
    
    WebResourceInterceptDismissRunnable(WebResourceInterceptCallback parent) {
        this.parent = parent;
    }
    
    @Override
    public void run() {
        Log.i("Lucy", "check willEndWebResourceResponseIntercept in post + " + this.parent.activity._progressDialog);

        if ((this.parent.activity._progressDialog != null) && (!this.parent.activity.mIsFlattenForSave)) {
            this.parent.activity._progressDialog.dismiss();
            this.parent.activity._progressDialog = null;
        }
    }
    
}
