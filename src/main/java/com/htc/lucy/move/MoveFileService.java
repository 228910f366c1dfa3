/*
 * Background service that moves note files with MoveFileTask jobs. Single-note moves run on a pool
 * of four threads; full moves run one at a time on a single-thread executor. moveOneCount and
 * fullMoveActive record the work that is under way, and stopIfIdle stops the service only when
 * both show no work. Within this class, moveOneCount is only ever incremented and fullMoveActive
 * is cleared only in onCreate. From API 26 the service creates a low-importance channel and runs
 * in the foreground. Removing the task, or a restart with a null intent, starts a full move.
 */
package com.htc.lucy.move;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lucy.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MoveFileService extends Service {
	/**
	 * Guards against a second full move. It is set before the task is queued, so a repeated
	 * request is skipped.
	 */
	boolean fullMoveActive = false;
	/**
	 * Counts single-note requests that carried extras. A request without extras still runs, with
	 * note id -1, but is not counted.
	 */
	int moveOneCount = 0;
	private Notification notification;
	private int notificationId = 1;
	private NotificationManager notificationManager;
	Context context;
	
	/**
	 * Up to four single-note moves run at once, while full moves are queued one after another.
	 */
	ExecutorService oneNoteExecutor = Executors.newFixedThreadPool(4);
	ExecutorService fullNoteExecutor = Executors.newSingleThreadExecutor();
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is driven only through start
		// intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v("Lucy", "MoveFileService, onCreate");

		// NotificationChannel and setChannelId exist only from API 26, so older devices skip the
		// foreground notification entirely.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){
			//Prepare for Notification.Builder, setNotificationChannel
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			NotificationChannel notificationChannel = new NotificationChannel("sync_notification_channel_ID", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(notificationChannel);
			
			//Use Notification.Builder instead of Notification constructor
			notification = new Notification.Builder(this)
										.setChannelId("sync_notification_channel_ID")
										.setContentTitle(getString(R.string.download_progress_title))
										.setContentText ((getString(R.string.download_progress_msg)))
										.setSmallIcon(R.drawable.stat_sys_download_anim0).build();

			//Mark the notification as belonging to a foreground service
			notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
			
			//Call startForeground
			startForeground(notificationId, notification);
			Log.d("Lucy","NOTIFICATION IS OK , startForeground");
		} 
		context = this;
		fullMoveActive = false;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		Log.v("Lucy", "MoveFileService, onTaskRemoved");
		// Queues a full move unless one is already active. Either way fullMoveActive is then true,
		// so the following stopIfIdle leaves the service running.
		moveAllFiles();
		
		stopIfIdle();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v("Lucy", "MoveFileService, onStartCommand");

		// Full-move requests switch this to START_STICKY, so after a kill the system restarts the
		// service with a null intent, which the last branch handles.
		int returnMode = START_NOT_STICKY;

		if (intent != null) {
			String action = intent.getAction();

			// Only the two move actions start work; any other or empty action just tries to stop
			// the service.
			if (!TextUtils.isEmpty(action)
					&& (action.equals("com.htc.intent.action.MOVE_ONE_NOTE") || action
							.equals("com.htc.intent.action.MOVE_FULL_NOTE"))) {
				Bundle bundle = intent.getExtras();
				int noteId = -1;
				// Full moves keep note id -1, because they cover all notes rather than a single
				// one.
				if (bundle != null && action.equals("com.htc.intent.action.MOVE_ONE_NOTE")) {
					noteId = bundle.getInt("NOTE_ID", -1);
					moveOneCount++;
					Log.d("Lucy", "MoveFileService, mMoveOneCount++ :" + moveOneCount);
				} else if (action.equals("com.htc.intent.action.MOVE_FULL_NOTE")) {
					returnMode = START_STICKY;
				}

				//Single-note moves always run; a full move runs only if none is active
				if (action.equals("com.htc.intent.action.MOVE_ONE_NOTE")
						|| (!fullMoveActive && action
								.equals("com.htc.intent.action.MOVE_FULL_NOTE"))) {
					// Each request gets its own task with a NoteMoveCallback.
					MoveFileTask moveFileTask = new MoveFileTask(this, noteId, context, new NoteMoveCallback(this));
					if (action.equals("com.htc.intent.action.MOVE_ONE_NOTE")) {
						moveFileTask.executeOnExecutor(oneNoteExecutor, action);
					} else if( action.equals("com.htc.intent.action.MOVE_FULL_NOTE")){
						fullMoveActive = true;
						moveFileTask.executeOnExecutor(fullNoteExecutor, action);
					}
				}
			} else {
				// An unrecognised action leaves any running work alone and stops only when idle.
				stopIfIdle();
			}
		} else {
			// A null intent means a sticky restart, so a full move is started and the service
			// stays sticky.
			Log.d("Lucy","MoveFileService, onStartCommand action intent = null, it should be process is killed");
			moveAllFiles();
			returnMode = START_STICKY;
			stopIfIdle();
		}

		return returnMode;
	}
	
	/**
	 * Stops only when no counted single-note request and no full move is recorded.
	 */
	final void stopIfIdle(){
		if(moveOneCount == 0 && fullMoveActive == false){
			Log.d("Lucy", "MoveFileService, stopSelf");
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// shutdown rejects new tasks but lets tasks already queued run to completion.
		oneNoteExecutor.shutdown();
		fullNoteExecutor.shutdown();
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
		{
			stopForeground(true);
			Log.d("Lucy","MoveFileService, stopForeground");
		}
	}
	
	/**
	 * Starts a full move with note id -1 and a FullMoveCallback, unless one is already active.
	 * Unlike the intent path, it uses FullMoveCallback rather than NoteMoveCallback.
	 */
	private void moveAllFiles(){
		Log.d("Lucy", "executeMoveFullFile");
		if(!fullMoveActive){
			fullMoveActive = true;
			new MoveFileTask(this, -1, context, new FullMoveCallback(this)).executeOnExecutor(fullNoteExecutor, "com.htc.intent.action.MOVE_FULL_NOTE");
		}
	}
}
