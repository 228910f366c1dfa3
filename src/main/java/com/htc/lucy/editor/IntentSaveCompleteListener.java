/*
 * Fires when mBase reports the save that NewIntentHandler waited for. It then takes down the
 * progress dialog and handles the deferred intent, finishing the activity if handling fails.
 */
package com.htc.lucy.editor;

import android.content.Intent;

import com.htc.lucy.util.ValueListener;

class IntentSaveCompleteListener implements ValueListener {
    
    final NewIntentHandler parent;
    final Intent intent;
    final String action;
    
    IntentSaveCompleteListener(NewIntentHandler parent, Intent intent, String action) {
        this.parent = parent;
        this.intent = intent;
        this.action = action;
    }
    
    @Override
    public void onValue(String key, Object value) {
        // Unregistering first makes this listener act only once for the pending intent.
        parent.activity.mBase.setListener((ValueListener) null);
        
        if (parent.activity._progressDialog != null) {
            parent.activity._progressDialog.dismiss();
            parent.activity._progressDialog = null;
        }
        
        parent.activity.setIntent(intent);
        if (!parent.activity.HandleIntent(intent)) {
            // if handling the intent fails, finish self
            parent.activity.finish();
        } else {
            // For the LAUNCHLUCY action the title is refreshed from the current note, provided
            // both mBase and the note exist.
            if (action.equals("com.htc.lucy.LAUNCHLUCY") && parent.activity.mBase != null && parent.activity.mBase.getCurrentNote() != null) {
                
                parent.activity.setNoteTitle(parent.activity.mBase.getCurrentNote().getTitle());
            }
        }
    }
    
}
