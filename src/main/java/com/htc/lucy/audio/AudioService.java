/*
 * Bound service that keeps one audio recorder and one audio player per client task, keyed by task
 * ID in two sparse arrays, and drives a status-bar notification while recording. Clients reach it
 * through AudioServiceBinder, which forwards to the package-private methods here, and playback
 * callbacks such as AudioFocusListener call back into getPlayer and notifyAudioStatusChange. The
 * most recently started recorder and player are also held in mAudioRecorder and mAudioPlayer with
 * their task IDs. getRecorder and getPlayer check that pair before the arrays, so the field and
 * its ID must always change together. A player must be set up by initNewPlayer before play can
 * find it, and the service stops itself on unbind once both arrays are empty.
 */
package com.htc.lucy.audio;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;

import com.htc.lib1.cc.theme.ThemeColorResolver;
import com.htc.lucy.R;
import com.htc.lucy.audio.player.AudioPlayer;
import com.htc.lucy.audio.recorder.AudioRecorder;
import com.htc.lucy.editor.LandingActivity;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteUtils;
import com.htc.lucy.util.StorageUtils;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

public class AudioService extends Service {
    private static final String TAG = "LucyAudioService";
    private static final int PROCESS_REMOVED_STATE = -1;
    
    /**
     * The recorder of the task in mRunningRecorderTaskID; once start succeeds it is also stored in
     * mapRecorder, and getRecorder returns this field directly for that task.
     */
    private AudioRecorder mAudioRecorder;
    /**
     * The player last started by play, for the task in mRunningPlayerTaskID; it stays in mapPlayer
     * as well.
     */
    private AudioPlayer mAudioPlayer;
    
    /**
     * Both arrays are created in onCreate and set to null in onDestroy, after which every lookup
     * returns null and canFinishService reports true for any task.
     */
    private SparseArray<AudioRecorder> mapRecorder;
    private SparseArray<AudioPlayer> mapPlayer;
    
    /**
     * Task whose notification was last posted; setNotification(2) hides the notification only when
     * this is unassigned or matches the caller's task.
     */
    private int mTaskID = -1;
    
    /**
     * Both start at 0 rather than UNASSIGN_TASK_ID, so until something runs, a lookup for task 0
     * takes the fast path and returns the null field.
     */
    private int mRunningRecorderTaskID = 0;
    private int mRunningPlayerTaskID = 0;
    private URL mRunningRecorderSrc = null;
 
    
    /**
     * Set by each initNewPlayer call and attached to every later status broadcast, whichever task
     * that broadcast concerns.
     */
    private int mMsgID;
    private int mSaveReason;
    
    private static final int FLAG_HTCAPP = 0x80000000;
    /**
     * The string resource's integer value serves as the single notification ID used by
     * startForeground, notify and both cancel calls.
     */
    private static final int RECORD_NOTIFICATION_ID = R.string.app_name;
    private static final int UNASSIGN_TASK_ID = -1;
    private static final int NOTIFICATION_ICON_DISAPPEAR = 10;
    private static final int NOTIFICATION_ICON_RECORD_ON = 11;

    private static final int NOTIFICATION_ICON_RECORD_OFF = 12;

    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_ERROR_SERVER_DIED = 100;
     
    /**
     * Created once with this service, so every onBind returns the same binder.
     */
    private final AudioServiceStub mBinder = new AudioServiceBinder(this);
  
    @Override
    public void onCreate() {
        Logger2.logDebug(TAG, "[onCreate] ");
        super.onCreate();     
        mapRecorder = new SparseArray<AudioRecorder>();
        mapPlayer = new SparseArray<AudioPlayer>();
        // Any notification left behind is removed before the running-service scan.
        clearNotification();
           
        ActivityManager machineState = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = machineState.getRunningServices(20);

        if (services == null)
            return;

        // Scans up to 20 running services for the entry of this class and stops at the first
        // match; when its flags are 0 the service stops itself, as the debug log describes,
        // otherwise it keeps running. A null list or no match also leaves it running.
        Iterator<ActivityManager.RunningServiceInfo> localIterator = services.iterator();
        do {
            if(!localIterator.hasNext())
                return;
            ActivityManager.RunningServiceInfo curService = localIterator.next();
            if (curService != null && curService.service != null) {
                if (AudioService.class.getName().equals(curService.service.getClassName())) {
                    if (curService.flags == 0){
                        stopSelf();
                        if (AppConfig.debugMode){
                            Logger2.logDebug(TAG, "Kill AudioService, because it was not created by App ");
                            Logger2.logDebug(TAG, "Service flags: " + curService.flags);
                            Logger2.logDebug(TAG, "Service Class: " + AudioService.class.getName());
                        }
                        break;
                    }
                    else
                        break;
                }
            }
        } while (true);              
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the maps null and both running IDs reset to UNASSIGN_TASK_ID with null fields,
        // getRecorder and getPlayer return null for any task afterwards.
        mAudioRecorder = null;
        mAudioPlayer = null;
        mapRecorder = null;
        mapPlayer = null;
        mRunningRecorderTaskID = UNASSIGN_TASK_ID;
        mRunningPlayerTaskID = UNASSIGN_TASK_ID;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent clears the notification and stops the service right away.
        if (intent == null) {
            Logger2.logWarn(TAG, "[onStart] intent is NULL ");
            clearNotification();
            stopSelf();
        }
        // START_NOT_STICKY keeps the system from recreating the service after its process is
        // killed while no start request is pending.
        return Service.START_NOT_STICKY;
    }
	
   @Override
    public IBinder onBind(Intent intent) {
        Logger2.logDebug(TAG, "[onBind] binder is " + mBinder);
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        Logger2.logDebug(TAG, "[onUnbind]");
        if (intent != null) {
            // The task ID comes from the TaskID extra of the intent used to bind; without it -1 is
            // used.
            final int taskID = intent.getIntExtra("TaskID", UNASSIGN_TASK_ID);
            
            releaseAudio(taskID);
            // The no-argument clearNotification removes the notification whichever task owns it.
            clearNotification();
        }
        // isMapEmpty is false while the maps are null, so this stops the service only while it is
        // alive and no task has a recorder or player left.
        if (isMapEmpty()) {
        	Logger2.logDebug(TAG, "onUnbind stopSelf");
            stopSelf();
        }
        // Returning true makes the system call onRebind, which does nothing here, when clients
        // bind again.
        return true;
    }

    
    /****************
     * Audio Recorder
     ****************/

    // state 0: recording, 1: stopped, 2: hide the notification
    private void setNotification(final int state, final int noteID, final int taskID) {
        Logger2.logDebug(TAG, "[setNotification] STATE: " + state);

        // States 0 and 1 always repost the notification; only state 2 can leave it untouched.
        switch(state) {
            case 0:
                setNotificationType(NOTIFICATION_ICON_RECORD_ON, noteID, taskID);
                break;
            case 1:
                setNotificationType(NOTIFICATION_ICON_RECORD_OFF, noteID, taskID);
                break;              
            case 2:
            	Logger2.logDebug(TAG, "[setNotification] Notificatification show Task ID: " + mTaskID + ", hide Task ID: " + taskID);
                // Another task's notification is showing, so this task may not hide it. Example:
                // mTaskID 4 and taskID 7 leaves it, while mTaskID 7 and taskID 7 resets mTaskID
                // and tries to clear it.
                if (mTaskID != UNASSIGN_TASK_ID && mTaskID != taskID  )
                    break;
                
                mTaskID = UNASSIGN_TASK_ID;
                // This removes it only if taskID is also the running recorder's task.
                clearNotification(taskID);
                break;
        }
    }

    private void setNotificationType(final int type, final int noteID, final int taskID) {
        // Re-creating a channel with the same ID leaves the existing one in place, so this runs on
        // every update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("lucy_notification_channel_ID", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification.Builder builder = new Notification.Builder(this);
        Intent noteIntent = new Intent("android.intent.action.OPEN_VR_LUCY");
        noteIntent.setClassName((Context)this, LandingActivity.class.getName());
        android.view.ContextThemeWrapper themeContext = new android.view.ContextThemeWrapper((Context)this, R.style.HtcDeviceDefault_CategoryOne);
        ThemeColorResolver.initTheme(themeContext, 0);

        // Records which task owns the notification; setNotification(2) reads it and
        // correctRealTaskId rewrites it.
        mTaskID = taskID;
        Logger2.logDebug(TAG, "[setNotificationType] Notification launch Note id: " +noteID +", Task ID: " +taskID);
        
        // Tapping the notification opens LandingActivity with this note ID and task ID as extras.
        noteIntent.putExtra("NoteID", noteID);
        noteIntent.putExtra("Task_Id", taskID);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras each time, so only the latest note and task IDs are delivered.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, noteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String text = null;
        int resourceID = -1;

        // setNotification passes only these two types; any other value would leave the icon ID at
        // -1 and the text null.
        switch(type) {
            case NOTIFICATION_ICON_RECORD_ON:
                // add statusbar Icon
                resourceID = R.drawable.stat_notify_recording;
                builder.setOngoing(true);
                text = getResources().getString(R.string.notifi_record_start);
                break;

            case NOTIFICATION_ICON_RECORD_OFF:
                resourceID = R.drawable.stat_notify_record;
                builder.setOngoing(false);
                text =  getResources().getString(R.string.notifi_record_stop);
                break;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("lucy_notification_channel_ID");
        }
        builder.setSmallIcon(resourceID);
        if (Build.VERSION.SDK_INT > 19) {
            builder.setColor(NoteUtils.getThemeBackgroundColor(this));
        }
        builder.setContentTitle(getResources().getString(R.string.app_name));
        builder.setContentText(text);
        builder.setContentIntent(contentIntent);
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(6);

        final Notification notification = builder.build();
        notification.flags |= FLAG_HTCAPP;
     
        NotificationManager noteMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (noteMgr != null) {
            // The old notification is cancelled first. Recording-on then makes it the foreground
            // notification, while recording-off leaves foreground and re-posts it under the same
            // ID as a dismissible notification.
            noteMgr.cancel(RECORD_NOTIFICATION_ID);
            switch (type) {
                case NOTIFICATION_ICON_RECORD_ON:
                    Logger2.logDebug(TAG, "[setNotificationType] NOTIFICATION_ICON_RECORD_ON, startForeground ");
                    startForeground(RECORD_NOTIFICATION_ID, notification);
                    break;
                    
                case NOTIFICATION_ICON_RECORD_OFF:
                    Logger2.logDebug(TAG, "[setNotificationType] NOTIFICATION_ICON_RECORD_OFF, stopForeground ");
                    stopForeground(true);
                    noteMgr.notify(RECORD_NOTIFICATION_ID, notification);
                    break;
            }
        }
    }

    final void clearNotification(int curTaskID) {
        Logger2.logDebug(TAG, "[clearNotification] clearNotification RunningTaskID: " + mRunningRecorderTaskID 
                + ", curTaskID: " + curTaskID);
       
        // Only the running recorder's task can remove the notification this way; e.g. running task
        // 3 with curTaskID 5 does nothing.
        if (mRunningRecorderTaskID == curTaskID){
           clearNotification();
        }
    }

    private void clearNotification() {
        Logger2.logDebug(TAG, "[clearNotification] Remove notification, stopForeground");
        // Cancels by the fixed ID and leaves foreground state, whichever task posted it.
        NotificationManager noteMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        noteMgr.cancel(RECORD_NOTIFICATION_ID);
        stopForeground(true);
    }

    final int start(int oriAudioTime, int noteID, int taskID, String filePath) {
        // Returns 6 when another task's recorder is running, 13 when newRecording fails, 1 when
        // the storage check fails, otherwise startRecording's result, where 0 means recording
        // began.
        int state = 0;
        Logger2.logDebug(TAG, "[start] start recorder, OriAudioTime: " + oriAudioTime);
                
        // another task is already recording
        if (mRunningRecorderTaskID != taskID && mAudioRecorder != null && mAudioRecorder.isStarted())
            return 6;

        // A task that already has a recorder reuses it, otherwise a new one is made. It becomes
        // the running recorder before any check, so a failure must undo that below.
        AudioRecorder recorder = getRecorder(taskID);
        if (recorder != null)
            this.mAudioRecorder = recorder;
        else
            mAudioRecorder = new AudioRecorder(this);
        mRunningRecorderTaskID = taskID;

        // for recorder preperation
        if (TextUtils.isEmpty(filePath)){
            // An empty path makes the recorder create a new file; a given path is reused, and the
            // storage check uses that file's current length.
            if (!mAudioRecorder.newRecording()) {
                Logger2.logError(TAG, "[startRecorder:] FILE_NOT_READY");
                state = 13;
            }
        }else{
            mAudioRecorder.setAudioFile(filePath);
            boolean hasAvailableSpace = StorageUtils.hasAvailableSpace(mAudioRecorder.getAudioFile().length());
            if (!hasAvailableSpace) {
                Logger2.logError(TAG, "[startRecorder:] No Enough Storage Memory");
                state = 1;
            }            
        }
        
        // for recorder start operation
        if (state == 0) {
            // The notification switches to recording only when startRecording returns 0.
            state = mAudioRecorder.startRecording(oriAudioTime, false, this);
            if (state == 0)
                setNotification(0, noteID, taskID);
            
        }
   
        // A reused recorder stays mapped even when starting fails, while a newly made one that
        // fails is dropped and the running fields reset. Example: new task 5 with an empty path
        // whose newRecording fails returns 13 and leaves nothing stored for task 5.
        if (state == 0 || recorder != null) {
           mapRecorder.put(taskID, mAudioRecorder);
        } else {           
           mRunningRecorderTaskID = UNASSIGN_TASK_ID;
           mAudioRecorder = null;
        }

        return state;     
    }

    final boolean stop(boolean performRearrange, int noteID, int taskID) {
        // Returns false without touching the notification when the task has no recorder or it is
        // not recording.
        boolean result = false;

        AudioRecorder record = getRecorder(taskID);
        if (record != null && record.isStarted()) {
            result = record.stopRecording();
            if (result){
               // performRearrange hides the notification (state 2, no note ID); otherwise the
               // stopped notification is shown, linked to noteID.
               if (performRearrange)
                   setNotification(2, UNASSIGN_TASK_ID, taskID);
               else
                   setNotification(
                        1, noteID, taskID);
            }
        }

        return result;
    }
    
    final void releaseAudio(int taskID) {
        // Recorder first, then player; each step does nothing if the task has none.
        removeAudioRecorder(taskID);
        removeAudioPlayer(taskID);
    }

    final void removeAudioRecorder(int taskID) {
        AudioRecorder mediaRecorder = getRecorder(taskID);
        // A recording in progress is stopped before the audio mode is reset, the media recorder
        // stopped and files cleared. Then the entry is unmapped, and the running fields are
        // cleared only if it was the running recorder; the notification is left as is.
        if (mediaRecorder != null) {
            if (mediaRecorder.isStarted())
                mediaRecorder.stopRecording();
            mediaRecorder.resetAudioMode();
            mediaRecorder.stopMediaRecorder();
            mediaRecorder.clearFiles();
            mapRecorder.remove(taskID);
            if (mRunningRecorderTaskID == taskID){
                mAudioRecorder = null;
                mRunningRecorderTaskID = UNASSIGN_TASK_ID;
            }
        }
    }
    
    

    /***************
     * Audio Player
     ***************/
    final synchronized void removeAudioPlayer(int taskID) {
        // Synchronized together with isPlaying. The player is unmapped before release, and the
        // running fields are cleared only if it was the player last started.
        AudioPlayer mediaPlayer = getPlayer(taskID);
        if (mediaPlayer != null){
            if (mapPlayer != null)
                mapPlayer.remove(taskID);
            releasePlayer(mediaPlayer);
            if (mRunningPlayerTaskID == taskID){
                mAudioPlayer = null;
                mRunningPlayerTaskID = UNASSIGN_TASK_ID;
            }
        }
    }
    
    private void releasePlayer(AudioPlayer theMediaPlayer) {
    	if (theMediaPlayer != null) {
    		// Effect, playing mode and audio focus are all turned off and the player stopped
    		// before release, which is the last call made on it.
    		theMediaPlayer.disableSrs();
    		theMediaPlayer.setPlayingMode(false);
    		theMediaPlayer.abandonFocus();
    		theMediaPlayer.stop();
    		theMediaPlayer.release();
    	}
    }
    
    final String mixAudioFile(int taskId) {
     	// These recorder queries return null, false or 0 when the task has no recorder, except
     	// isRecorderNull, which then returns true.
     	AudioRecorder record = getRecorder(taskId);
     	return (record != null) ? record.mixAndGetPath() : null;
    }

    final boolean isRecording(int taskId) {
    	AudioRecorder record = getRecorder(taskId);
     	return (record != null)? record.isStarted() : false;
    }

    final boolean isRecorderNull(int taskId) {
    	AudioRecorder record = getRecorder(taskId);
     	// True both when there is no recorder and when the recorder reports itself released.
     	return record != null ? record.isReleased() : true;
    }
    
    final boolean isRecordingFileExist(int taskId) {
    	AudioRecorder record = getRecorder(taskId);
     	return (record != null) ? record.hasAudioFile() : false;
    }
    
    final boolean isPlayingFileExist(int taskId) {
    	AudioPlayer player = getPlayer(taskId);
     	return (player != null) ? player.hasSourceFile() : false;	
    }

    final boolean canRead(int taskId) {
        AudioRecorder record = getRecorder(taskId);
    	return (record != null) ? record.isAudioReadable() : false;
    }
    
    final boolean isContinueRecorderFileExist(int taskId) {
    	AudioRecorder record = getRecorder(taskId);
     	return (record != null) ? record.hasTempFile() : false;
    }

    final String getFilePath(int taskId) {
        AudioRecorder record = getRecorder(taskId);
        return (record != null) ? record.getAudioPath() : null;
    }

    final void removeDuplicateFile(int taskId) {
        AudioRecorder record = getRecorder(taskId);
        if (record != null)
            record.deleteAudioFiles();
    }

    final long getAudioFileSize(int taskId) {
        AudioRecorder record = getRecorder(taskId);
    	return (record != null)? record.getAudioLength() : 0;
    }

    final boolean canFinishService(int taskId) {
    	// True after onDestroy, when both maps are null, or when the task has neither a recorder
    	// nor a player; e.g. task 2 with only a player mapped gives false.
    	return (mapPlayer == null && mapRecorder == null)
    		|| (mapPlayer != null && mapRecorder != null 
    		     && mapPlayer.indexOfKey(taskId) < 0 && mapRecorder.indexOfKey(taskId) < 0);
    }
    
    private boolean isMapEmpty(){
    	// False while the maps are null, so it reports emptiness only while the service is alive.
    	return (mapRecorder != null && mapPlayer != null 
    			&& mapRecorder.size() == 0 && mapPlayer.size()==0);
    }

    final void initNewPlayer(final int taskID, final int msgID, final int saveReason, String filePath) {
        // While the running player reports isEnabled, which initNewPlayer sets before
        // prepareAsync, new setup is refused for every task.
        if (mAudioPlayer != null && mAudioPlayer.isEnabled()) {
            Logger2.logWarn(TAG, "[initNewPlayer], MediaPlayer is preparing");
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            Logger2.logWarn(TAG, "[initNewPlayer], audio path is null");
            return;
        }

        // Any previous player of this task is removed and released before the new one is made.
        removeAudioPlayer(taskID);

        final AudioPlayer player = new AudioPlayer(AudioService.this);
        // Shared by all tasks: these values go into every later broadcast from
        // notifyAudioStatusChange.
        this.mMsgID = msgID;
        this.mSaveReason = saveReason;

        try {
            // The player is mapped before its listeners are set and prepareAsync runs, so
            // getPlayer(taskID) already returns it while preparation is under way. The enabled
            // flag is what isPreparing reports.
            if (mapPlayer != null && player != null) {
                player.reset();
                player.setDataSource(filePath);
                mapPlayer.put(taskID, player);
                player.setOnPreparedListener(new AudioPreparedListener(this,taskID));
                player.setOnErrorListener(new AudioErrorListener(this,taskID));
                player.setEnabled(true);
                player.prepareAsync();
                Logger2.logWarn(TAG, "[initNewPlayer], MediaPlayer preparing start");
            }
        } catch (IllegalArgumentException e) {
            // Each failure path unmaps and releases the player, then broadcasts an error action
            // for the task with the message ID and save reason just stored.
            e.printStackTrace();
            discardPlayer(taskID, player);
            notifyAudioStatusChange("com.htc.lucy.AUDIO_PLAYER_ERROR", taskID);
        } catch (SecurityException e) {
            e.printStackTrace();
            discardPlayer(taskID, player);
            notifyAudioStatusChange("com.htc.lucy.AUDIO_PLAYER_ERROR", taskID);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            discardPlayer(taskID, player);
            notifyAudioStatusChange("com.htc.lucy.AUDIO_PLAYER_ERROR", taskID);
        } catch (IOException e) {
            e.printStackTrace();
            discardPlayer(taskID, player);
            notifyAudioStatusChange("com.htc.lucy.AUDIO_PLAYER_ERROR", taskID);
        }
    }

    private void discardPlayer(int taskID, AudioPlayer thePlayer) {
        // Unmaps only if the map still holds this exact player, so a different player stored for
        // the task is left alone.
        if (mapPlayer != null && mapPlayer.get(taskID) == thePlayer)
            mapPlayer.remove(taskID);
        thePlayer.setEnabled(false);
        thePlayer.release();
    }

    final void play(int position, final int taskID) {
        // position is in seconds and becomes milliseconds for seekTo, e.g. 12 becomes 12000. A
        // call while the player is already playing changes nothing.
        final AudioPlayer player = getPlayer(taskID);
        if (player != null) {
            if (!player.isPlaying()) {
                player.enableSrs();
                player.setPlayingMode(true);

                player.seekTo(position * 1000);                
                // Fresh completion and focus listeners bound to this task are attached on every
                // start; losing focus then stops this player through AudioFocusListener.
                player.setOnCompletionListener(new AudioCompletionListener(this,taskID));           
                player.requestFocus(new AudioFocusListener(this, taskID));
                player.start();
                // Making it the running player lets getPlayer return it without the map lookup.
                mAudioPlayer = player;
                mRunningPlayerTaskID = taskID;
            }
        }   
    }

    final void pausePlay(int taskID) {
        final AudioPlayer player = getPlayer(taskID);
        // Playback is stopped and focus given up only while playing; the player stays mapped and
        // is not released.
        if (player != null) {        	
        	if (player.isPlaying()) {
        	    player.stopPlayback();
            	player.abandonFocus();
        	}
        }
    }

    final void notifyAudioStatusChange(final String action, int taskID) {
        Logger2.logDebug(TAG, "[notifyAudioStatusChange] What: " +action +", Task ID: " + taskID);
        
        // Besides the action and task ID, the message ID and save reason come from the last
        // initNewPlayer call, whichever task that was.
        Intent audioPlayerIntent = new Intent(action);
        audioPlayerIntent.putExtra("MessageID", mMsgID);
        audioPlayerIntent.putExtra("SaveReason", mSaveReason);
        audioPlayerIntent.putExtra("TaskID", taskID);

        sendBroadcast(audioPlayerIntent);
    }

    final boolean isPreparing(int taskID) {
        AudioPlayer player = getPlayer(taskID);
        
        // Also true for any task while the running player is enabled; e.g. task 9 reports
        // preparing while task 4's running player prepares.
        return (mAudioPlayer != null && mAudioPlayer.isEnabled()) 
            || (player != null && player.isEnabled());
    }
    
    final synchronized boolean isPlaying(int taskID) {
        final AudioPlayer player = getPlayer(taskID);
        return (player != null) ?  player.isPlaying() : false ;
    }

    protected int getRecordingTime(int taskId) {
        AudioRecorder record = getRecorder(taskId);
        // While recording, the live recording time; otherwise getAudioLength, which gives 0 if a
        // player is preparing or no stopped recorder exists.
        int time = 0;
        if (record != null && record.isStarted()) 
            time = record.getRecordingTime();
        else
            time = getAudioLength(taskId);
        
        return time;
    }
    
    final int getTime(int taskId) {
        final AudioPlayer player = getPlayer(taskId);
        int time = 0;
        if(player != null)
            time = player.getDuration() / 1000;
        else
            Logger2.logWarn(TAG, "[getTime], mAudioPlayer is null");
        return time;
    }

    final int getAudioLength(int taskId) {
    	int time = 0;
        if(isPreparing(taskId)) {
            Logger2.logWarn(TAG, "[getAudioLength], MediaPlayer is preparing");
        } else {
        	final AudioRecorder record = getRecorder(taskId);
            // Only an existing recorder that has stopped reports its elapsed seconds; a running
            // one gives 0 here.
            if (record != null && !record.isStarted()) 
                time = record.getElapsedSeconds();
        }

        return time;
    }

    final void setPlayerSeekTo(int taskID, int MSec) {
        final AudioPlayer player = getPlayer(taskID);
        // MSec is passed unchanged, unlike play, which multiplies its position by 1000.
        if (player != null)
            player.seekTo(MSec);
    }

    /*******************
     * Getter & Setter
     *******************/
    private AudioRecorder getRecorder(int taskID) {
        // The running task always gets the field, even if it is null, and other tasks use the map,
        // or get null after onDestroy. Example: with running ID 3 and a null field, task 3 gets
        // null without the map being read.
        return mRunningRecorderTaskID != taskID ? 
                ( mapRecorder != null ? mapRecorder.get(taskID) : null ) : mAudioRecorder;
    }

    /**
     * Same two-step lookup as getRecorder, for players; AudioFocusListener also uses it.
     */
    final AudioPlayer getPlayer(int taskID) {
        return mRunningPlayerTaskID != taskID ? 
                ( mapPlayer != null ? mapPlayer.get(taskID) : null ) : mAudioPlayer;
    }

    final String getRunningRecorderID() {
        // Null when no recorder is running; the setter below does nothing in that case.
        return ( mAudioRecorder != null ) ? mAudioRecorder.getOutputPath() : null;
    }

    final void setRunningRecorderID(String localID) {
        if ( mAudioRecorder != null )
            mAudioRecorder.setOutputPath(localID);
    }

    private URL getRunningRecorderSrc() {
        return mRunningRecorderSrc;
    }

    private void setRunningRecorderSrc(URL mCurrentSrc) {
        this.mRunningRecorderSrc = mCurrentSrc;
    }

    final void correctRealTaskId(int realTaskID) {
        // Only a running recorder that is recording under a positive task ID other than realTaskID
        // is moved. Example: recording under 3 with realTaskID 8 re-keys the map entry from 3 to 8
        // and makes 8 both the running and the notification task.
        if (mAudioRecorder != null && mAudioRecorder.isStarted() 
                && mRunningRecorderTaskID > 0 && mRunningRecorderTaskID != realTaskID){
            mapRecorder.put(realTaskID, mAudioRecorder);
            mapRecorder.remove(mRunningRecorderTaskID);
            mRunningRecorderTaskID = realTaskID;
            mTaskID = realTaskID;
        }
    }

}
