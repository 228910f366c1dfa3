/*
 * Declares the calls an audio service exposes across a binder, grouped as queries, actions,
 * setters and special actions. Most methods name their target player by an int index, but
 * getCurrentSource, setAudioSource and play take none, and setSourceAt takes its own srcIdx. Every
 * method declares RemoteException because a caller may hold a proxy whose calls cross processes.
 * AudioServiceStub maps each method to a transaction code and dispatches incoming calls back onto
 * it.
 */
package com.htc.lucy.audio;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * (For internal use) Interface of audio service
 */
public interface IAudioService extends IInterface{
    //Query
    public abstract boolean isPlaying(int index) throws RemoteException;
    public abstract boolean isPrepared(int index) throws RemoteException;
    public abstract boolean isError(int index) throws RemoteException;
    public abstract boolean isPaused(int index) throws RemoteException;
    public abstract boolean isStopped(int index) throws RemoteException;
    public abstract boolean isLooping(int index) throws RemoteException;
    public abstract boolean isMuted(int index) throws RemoteException;
    public abstract boolean isBusy(int index) throws RemoteException;
    public abstract boolean isAvailable(int index) throws RemoteException;
    public abstract String getFilePath(int index) throws RemoteException;
    public abstract int getStatus(int index) throws RemoteException;
    /**
     * The only query without an index; the stub reads nothing but the token for it.
     */
    public abstract String getCurrentSource() throws RemoteException;
    public abstract long getDuration(int index) throws RemoteException;
    public abstract int getProgress(int index) throws RemoteException;
    public abstract String getTitle(int index) throws RemoteException;
    
    //Action
    public abstract void release(int index) throws RemoteException;
    public abstract void pause(int index) throws RemoteException;
    public abstract void resume(int index) throws RemoteException;
    public abstract void seekToStart(int index) throws RemoteException;
    public abstract void unregisterListener(int index) throws RemoteException;
    
    //Set
    public abstract void setPosition(int position, int index) throws RemoteException;
    public abstract void reset(int index) throws RemoteException;
    public abstract void prepare(int index) throws RemoteException;
    /**
     * srcIdx is passed as the first argument rather than as a trailing index like the other
     * setters.
     */
    public abstract void setSourceAt(int srcIdx, int startTime, int stopTime, String name) throws RemoteException;
    public abstract void setVolume(int volume, int index) throws RemoteException;
    
    //Special action
    public abstract void setAudioSource(String filePath) throws RemoteException;
    /**
     * The stub passes the received file path in as name and returns the int result to the caller
     * unchanged.
     */
    public abstract int play(int strtime, int stoptime, int looping, String name)  throws RemoteException;
    /**
     * isplaying crosses the binder as an int, where any nonzero value means true.
     */
    public abstract boolean setPlaybackState(boolean isplaying, int playMode, int index) throws RemoteException;
    
}
