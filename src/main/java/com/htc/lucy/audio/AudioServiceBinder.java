/*
 * Forwards each AudioServiceStub call to one package-private AudioService method and returns its
 * result unchanged. Each body, not the stub method's name, shows which service operation runs: for
 * example isPlaying returns canFinishService and play starts a recording. The binder holds only
 * the service reference given at construction and keeps no state of its own.
 */
package com.htc.lucy.audio;

class AudioServiceBinder extends AudioServiceStub {

    final AudioService service;
    
    AudioServiceBinder(AudioService service) {
        this.service = service;
    }

    @Override
    public boolean isPlaying(int taskID) {
        // True when the service has been destroyed or holds neither a recorder nor a player for
        // the task.
        return service.canFinishService(taskID) ;
    }

    @Override
    public int play(int oriAudioTime, int noteID, int taskID, String filePath) {
       // Starts recording for the task and returns start's status code, 0 on success.
       int i = service.start(oriAudioTime, noteID, taskID, filePath);
       return i;
    }

    @Override
    public boolean setPlaybackState(boolean performRearrange, int noteID, int taskID) {
       // Stops the task's recording; true only if a running recording stopped.
       boolean result = service.stop(performRearrange, noteID, taskID);
       return result;
    }

    @Override
    public boolean isPrepared(int taskID) {
        return service.isRecording(taskID);
    }

    @Override
    public boolean isError(int taskID) {
        return service.isRecorderNull(taskID);
    }

    @Override
    public boolean isPaused(int taskID) {
       return service.isRecordingFileExist(taskID);
    }

    @Override
    public boolean isStopped(int taskID) {
        return service.canRead(taskID);
    }

    @Override
    public boolean isLooping(int taskID) {
        return service.isContinueRecorderFileExist(taskID);
    }

    @Override
    public String getFilePath(int taskID) {
        return service.getFilePath(taskID);
    }

    @Override
    public void release(int taskID) {
        service.removeDuplicateFile(taskID);
    }

    @Override
    public long getDuration(int taskID) {
        // Returns the recorder's getAudioLength value, or 0 when the task has no recorder.
        return service.getAudioFileSize(taskID);
        
    }

    @Override
    public void pause(int taskID) {
        // Removes both the recorder and the player of the task.
        service.releaseAudio(taskID);

    }

    @Override
    public void resume(int taskID) {
        // Removes only the recorder, leaving any player mapped.
        service.removeAudioRecorder(taskID);
    }

    @Override
    public void seekToStart(int taskID) {
        // Removes only the player, leaving any recorder mapped.
        service.removeAudioPlayer(taskID);
    }

    @Override
    public String getTitle(int taskID) {
        return service.mixAudioFile(taskID);
    }

    @Override
    public int getStatus(int taskId) {
        return service.getRecordingTime(taskId);
    }

    @Override
    public void reset(int taskID) {
        service.clearNotification(taskID);
    }

    @Override
    public void setSourceAt(int taskID, int msgID, int saveReason, String sourcePath) {
        service.initNewPlayer(taskID, msgID, saveReason, sourcePath);
    }

    @Override
    public void setVolume(int taskID, int msec) {
        // taskID is passed as play's position, which play scales to milliseconds, and msec as the
        // task ID.
        service.play(taskID,msec);
    }

    @Override
    public void prepare(int taskID) {
        // Stops playback and abandons focus if the task's player is playing.
        service.pausePlay(taskID);        
    }

    @Override
    public boolean isMuted(int taskID) {
        return service.isPreparing(taskID);
    }

    @Override
    public int getProgress(int taskID) {
        return service.getAudioLength(taskID);
    }

    @Override
    public boolean isAvailable(int taskID) {
        return service.isPlaying(taskID);
    }

    @Override
    public boolean isBusy(int taskID) {
        return service.isPlayingFileExist(taskID);
    }

    @Override
    public void setPosition(int taskID, int msec) {
        service.setPlayerSeekTo(taskID,msec);
    }
   
    @Override
    public String getCurrentSource() {
        return service.getRunningRecorderID();
    }

    @Override
    public void setAudioSource(String src) {
        service.setRunningRecorderID(src);
        
    }

    @Override
    public void unregisterListener(int realTaskID) {
        // Re-keys an active recording to realTaskID.
        service.correctRealTaskId(realTaskID);
    }
    
}
