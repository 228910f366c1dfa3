/*
 * Delivers a save result on the handler thread. It calls the saver's callback if one is set, marks
 * the activity NOT_SAVING, and frees web view resources if the activity has been destroyed.
 */
package com.htc.lucy.editor;

import android.util.Log;

class SaveResultNotifier implements Runnable {
    final NoteSaver saver;
    final boolean saved;
    SaveResultNotifier(NoteSaver saver, boolean saved) {
    	this.saver = saver;
    	this.saved = saved;
    }
    @Override
    public void run() {
    	if (saver.callback != null) {
    		saver.callback.onSaveFinished(saved);
    	}
        Log.d("Lucy", "saveNote finish, isSave = " + saved);
        saver.activity.mSavingState = SavingState.NOT_SAVING;
        if (saver.activity.mIsOnDestroyed) {
        	saver.activity.destroyWebViewResources();
        }
    }
}
