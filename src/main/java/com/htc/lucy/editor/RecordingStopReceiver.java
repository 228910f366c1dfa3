/*
 * Stops an active audio recording when a broadcast with the recording-stopped action arrives.
 * Other actions, or a broadcast when nothing is recording, are ignored.
 */
package com.htc.lucy.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class RecordingStopReceiver extends BroadcastReceiver {
    final LandingActivity activity;
    RecordingStopReceiver(LandingActivity activity){
    	this.activity = activity;
    }
	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.htc.notes.notesrecordingstopped")) {
            Log.d("Lucy","recording service lisener..." + "stop Recorder " +  intent);
            if ( activity.isAudioRecording()) {
                activity.checkIfStopAudioRec(true, false);
            }
        }
    }
}
