package com.htc.lucy.editor;

import android.util.Log;

/**
 * Runs mBase.createNote() on its own thread so loading stays off the caller's thread; a null mBase is
 * logged and skipped.
 */
class BaseLoaderThread extends Thread{
	final LandingActivity activity;
	BaseLoaderThread(LandingActivity act){
		activity = act;
	}
	public void run() {
		if (activity.mBase != null) {
			activity.mBase.createNote();	
		}else{
			Log.w("Lucy", "mBase = null");
		}
	}
}
