/*
 * Holds a tab and its activity. When given an action mode, it passes both to a helper along with
 * the activity background for the tab's current orientation.
 */
package com.htc.lucy.browsing;

import android.app.Activity;
import android.view.ActionMode;

import com.htc.lib1.cc.app.t;
import com.htc.lucy.util.NoteUtils;

class ActionModeStarter implements t {
	final BrowsingNotesTab tab;
	final Activity activity;

	ActionModeStarter(BrowsingNotesTab tab, Activity a) {
		this.tab = tab;
		this.activity = a;
	}

	@Override
	public void a(ActionMode actionMode) {
		// The background is recomputed on each call, so a rotation since construction is
		// reflected.
		com.htc.lib1.cc.theme.ActionModeHelper.a(activity, actionMode, NoteUtils.getActivityBackground(activity,
				tab.getResources().getConfiguration().orientation));
	}
}
