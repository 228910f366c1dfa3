/*
 * Runs when the base reports a value after a save. It clears mBase's listener and dismisses and
 * clears the progress dialog. Only for key "NoteSaved" does it open browsing, either in place with
 * startBrowsing(true) or through startBrowsingPageIntent, as chosen at construction.
 */
package com.htc.lucy.editor;

import com.htc.lucy.util.ValueListener;

class NoteSaveCallback implements ValueListener {
    final LandingActivity activity;
    final boolean showBrowsingAfterSave;
    
    NoteSaveCallback(final LandingActivity activity, final boolean showBrowsingAfterSave) {
        this.activity = activity;
        this.showBrowsingAfterSave = showBrowsingAfterSave;
    }
    
    public void onValue(String key, Object value) {
    	
        activity.mBase.setListener((ValueListener) null);
        if (activity._progressDialog != null) {
            activity._progressDialog.dismiss();
            activity._progressDialog = null;
        }
        if (key.equals("NoteSaved")) {
            if (showBrowsingAfterSave) {
                activity.startBrowsing(true);
            } else {
                activity.startBrowsingPageIntent();
            }
        }
    }
}
