/*
 * Listens for broadcasts that carry a list of deleted note ids under "NOTE_IDS". If the open
 * note's id is in the list, all dialogs are closed and dialog 17 is shown, and the loop returns at
 * the first match. When no note is open, the broadcast is only logged.
 */
package com.htc.lucy.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

class NoteStatusReceiver extends BroadcastReceiver {
	final LandingActivity activity;
	NoteStatusReceiver(LandingActivity activity) {
		this.activity = activity;
	}
	@Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // A missing extra gives null, and the loop is then skipped.
            ArrayList<Integer> ary = intent.getIntegerArrayListExtra("NOTE_IDS");
            if (activity.mBase == null || activity.mBase.getCurrentNote() == null) {
                Log.d("Lucy", "mNoteStatusReceiver ignore delete intent: mBase = null or mBase.getCurrentNote() = null");
            } else {
                if (ary != null) {
                    for (int noteid: ary) {
                        Log.i("Lucy", "mNoteStatusReceiver delete note id = " + noteid);
                        // For example, with ids [4, 9] and open note 9, the match comes on the
                        // second element.
                        if (noteid == activity.mBase.getCurrentNote().getId()) {
                        	activity.closeAllDialog();
                        	activity.showDialog(17);
                            return;
                        }
                    }
                }
            }
        }
    }
}
