/*
 * Connects the audio recorder UI to the activity and its recording service: stop ends recording
 * and refreshes the toolbar, getDuration reads the service status for the current note task, and
 * notifyMessage forwards a source id to the service. Calls on the remote service catch and print
 * RemoteException.
 */
package com.htc.lucy.editor;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.htc.lucy.R;
import com.htc.lucy.audio.AudioCallback;

class RecorderCallback implements AudioCallback {

    final LandingActivity activity;
    
    RecorderCallback(LandingActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void stop() {	        	
        Log.d("Lucy", "stop rec Button");
        this.activity.stopRecorder( true );
        this.activity.isBtnRecPressed = false;
        View rec = this.activity.findViewById( R.id.landing_recording);
        this.activity.updateToolBar(rec);
        // In draw mode the selection is removed and line editing disabled again after the toolbar
        // update.
        if ( this.activity.mLastView.getId() == R.id.landing_draw ) {
            try {
                this.activity.mHelper.document.getSelectionHelper().removeSelectionRange();
                this.activity.mHelper.document.getAreaHelper().disableLineEditing( true );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getDuration() {
        // Returns the service status for mNoteTaskID, or 0 when there is no service or the call
        // fails.
        int iVolume = 0;
        try {
            if (this.activity.mService != null) {
                iVolume = this.activity.mService.getStatus(this.activity.mNoteTaskID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return iVolume;
    }
    
    @Override
    public void notifyMessage(String id) {
        // Null or empty ids and a missing service are ignored.
        if (!TextUtils.isEmpty(id) && this.activity.mService != null ) {
            try {
                Log.d("Lucy", "Stat recorder id: "+ id );
                this.activity.mService.setAudioSource(id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
