/*
 * Connects the audio service to a LandingActivity and carries out the step the activity queued
 * before binding. On connect it stores the service interface on the activity, acts on
 * mServiceAction, and then sets that action back to 0. On disconnect it nulls the activity's
 * service and osc references.
 */
package com.htc.lucy.editor;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.htc.lucy.audio.AudioServiceStub;

import java.net.MalformedURLException;
import java.net.URL;

class AudioServiceConnection implements ServiceConnection 
{
	final LandingActivity activity;
	AudioServiceConnection(LandingActivity activity) 
	{
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service)
	{
		activity.mService = AudioServiceStub.asInterface(service);
		Log.d("Lucy", "onServiceConnected and mService is "
				+ activity.mService);
		// Action 1 starts recording and action 4 handles the listener and restore data; any other
		// value is only reset below.
		switch (activity.mServiceAction) {
		case 1:
			activity.startRecord();
			break;
		case 4:
			if (activity.mOriNoteTaskID != null
					&& activity.mOriNoteTaskID != activity.mNoteTaskID
					&& activity.mService != null) {
				try {
					activity.mService.unregisterListener(activity.mNoteTaskID);
					activity.mOriNoteTaskID = null;
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}
			if (activity.isAudioRecording()) {
				try {
					if (activity.mService != null) {
						String src = activity.mService.getFilePath(activity.mNoteTaskID);
						// A MalformedURLException is only printed, which leaves mAudioRestoreSrc
						// and mAudioRestoreRecorderID unchanged.
						activity.mAudioRestoreSrc = new URL("file://" + src);
						activity.mAudioRestoreRecorderID = activity.mService
								.getCurrentSource();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}												
			} 
			break;
		default:
			break;
		}
		// Cleared after any action so that a later reconnect does not repeat it.
		activity.mServiceAction = 0;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.d("Lucy", "onServiceDisconnected");
		activity.mService = null;
		activity.osc = null;
	}

}
