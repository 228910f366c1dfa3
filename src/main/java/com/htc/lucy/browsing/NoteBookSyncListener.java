/*
 * Bridges NoteTaskManager results back to NoteBookNavigator: each onResult call reloads the
 * navigator's notes, ignoring the reported string.
 */
package com.htc.lucy.browsing;

import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.StringListener;

class NoteBookSyncListener implements StringListener
{
	final NoteBookNavigator navigator;

	NoteBookSyncListener(NoteBookNavigator navigator)
	{
		this.navigator = navigator;
	}

	@Override
	public void onResult(String value)
	{
		Logger2.logDebug(NoteBookNavigator.TAG, "Syncing");
		navigator.loadNotes();
		Logger2.logDebug(NoteBookNavigator.TAG, "Syncing Complete.");
	}
}
