/*
 * Posted by SyncTimeUpdater. It writes the last-updated text into the action bar while that bar is
 * in updating state 1.
 */
package com.htc.lucy.browsing;

import com.htc.lucy.R;

class UpdateActionBarRunnable implements Runnable {
	final SyncTimeUpdater parent;
	final String lastUpdated;
	UpdateActionBarRunnable(SyncTimeUpdater parent, String date){
		this.parent = parent;
		this.lastUpdated = date;
	}
	
	@Override
	public void run() {
		// This runs later than it was posted, so a finishing activity is skipped.
		if(parent.host.activity.isFinishing()){
			return;
		}
        if (parent.host.actionBarMenu != null
                && parent.host.actionBarMenu.getUpdatingState() == 1) {
            // lastSyncTime is read again at run time. If it is positive, the label and the date
            // string are shown; otherwise the text is set to null.
            if (parent.host.lastSyncTime > 0) {
                parent.host.actionBarMenu.showUpdatingText(1,
                        parent.host.getString(R.string.action_bar_last_updated) + " " + lastUpdated);
            } else {
                parent.host.actionBarMenu.showUpdatingText(1, null);
            }
        }
	}
	
}
