/*
 * When a theme file task completes, refreshes the window's status bar tint. If the activity has an
 * extended action bar, it also resets that bar's background to match the current orientation.
 */
package com.htc.lucy.browsing;

import android.content.Context;

import com.htc.lib1.theme.ThemeFileUtil;
import com.htc.lucy.util.NoteUtils;

class ThemeFileCallback extends ThemeFileUtil.FileCallback {
	final BrowsingMainActivity activity;
	ThemeFileCallback(BrowsingMainActivity pActivity) {
		activity = pActivity;
	}
	
    @Override
    public void onCompleted(Context c, ThemeFileUtil.ThemeFileTaskInfo taskInfo) {
        refreshWindowAndActionBar();
    }
    
    public void refreshWindowAndActionBar(){
    	NoteUtils.setupStatusBarTint(activity.getWindow(), true);
    	
        // When mActionBarExt is null, only the status bar tint is refreshed.
        if (activity.mActionBarExt != null){
            activity.mActionBarExt.a(
            		NoteUtils.getActivityBackground(activity, activity.getResources().getConfiguration().orientation));
        }
    }    
   
}
