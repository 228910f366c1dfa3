/*
 * String listener that ignores the received string and only calls the activity's TitleSync.
 */
package com.htc.lucy.editor;

import com.htc.lucy.util.StringListener;

class TitleSyncCallback implements StringListener  {
	final LandingActivity activity;
	TitleSyncCallback(final LandingActivity activity) {
		this.activity = activity;
	}
	public void onResult(String _string) {
		activity.TitleSync();  
    }
}
