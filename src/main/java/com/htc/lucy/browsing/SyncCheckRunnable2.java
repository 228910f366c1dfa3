/*
 * Checks account-removal progress once per run. When removal is no longer in progress, it
 * dismisses the removal dialog unless the activity is finishing. While removal continues, it
 * connects to the sync service once 20 seconds have passed since the recorded start, and otherwise
 * calls resetTimer.
 */
package com.htc.lucy.browsing;

import com.htc.lucy.setting.LucyPreferences;

class SyncCheckRunnable2 implements Runnable {	
	final BrowsingMainActivity activity;
	
	SyncCheckRunnable2(BrowsingMainActivity pActivity) {
		activity = pActivity; 
	}
	
	@Override
	public void run() {
        final boolean removing = LucyPreferences.isAccountRemoving(activity);
        
        if (!removing) {
            if (!activity.isFinishing()) {
                activity.dimissRemoveAccountDialog();
            }
        	} else {           	
	            final long ts = LucyPreferences.getAccountRemoveStartTime(activity);
	            
	            // For example, a start 15000 ms ago waits again, while 20000 ms or more connects.
	            // A start time in the future gives a negative gap and keeps waiting.
	            if (System.currentTimeMillis() - ts >= 20000L) {
	                // It's done, should connect to service.
	                activity.connectToSyncService();
	            } else { 
	            	// delay and check again
	        		activity.resetTimer();
	            }
        	}
    }
};
