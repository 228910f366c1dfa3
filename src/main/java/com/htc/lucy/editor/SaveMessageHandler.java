/*
 * Handles message 0, which FlattenCompleteListener sends once a flatten for saving finishes. It
 * clears mIsFlattenForSave and calls saveNote again with the stored sync flag; other codes are
 * ignored.
 */
package com.htc.lucy.editor;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class SaveMessageHandler extends Handler {
	final LandingActivity activity;
	SaveMessageHandler(LandingActivity activity) {
		this.activity = activity;
	}

    @Override
    public void handleMessage(Message msg) {
    	Log.i("Lucy","mSaveHandler");
    	switch(msg.what) {
    	case 0:{
    		activity.mIsFlattenForSave = false;
    		activity.saveNote(activity.mIsSaveSync, null);
			break;
		}
    	}
    }
}
