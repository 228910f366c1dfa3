package com.htc.lucy.audio;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IAudioService for a binder from another process. Writes the arguments in the
 * order AudioServiceStub.onTransact reads them, with the same transaction codes.
 */
class AudioServiceProxy implements IAudioService {
    private static final String DESCRIPTOR = "com.htc.lucy.audio.IAudioService";

    private final IBinder mRemote;

    AudioServiceProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    /** Sends code with int and String arguments; the caller reads and recycles the reply. */
    private Parcel call(int code, Object... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            for (Object arg : args) {
                if (arg instanceof Integer) {
                    data.writeInt((Integer) arg);
                } else {
                    data.writeString((String) arg);
                }
            }
            mRemote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    private void callVoid(int code, Object... args) throws RemoteException {
        call(code, args).recycle();
    }

    private int callInt(int code, Object... args) throws RemoteException {
        Parcel reply = call(code, args);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    private boolean callBoolean(int code, Object... args) throws RemoteException {
        return callInt(code, args) != 0;
    }

    private String callString(int code, Object... args) throws RemoteException {
        Parcel reply = call(code, args);
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override public boolean isPlaying(int index) throws RemoteException { return callBoolean(1, index); }
    @Override public int play(int strtime, int stoptime, int looping, String name) throws RemoteException { return callInt(2, strtime, stoptime, looping, name); }
    @Override public boolean setPlaybackState(boolean isplaying, int playMode, int index) throws RemoteException { return callBoolean(3, isplaying ? 1 : 0, playMode, index); }
    @Override public boolean isPrepared(int index) throws RemoteException { return callBoolean(4, index); }
    @Override public boolean isError(int index) throws RemoteException { return callBoolean(5, index); }
    @Override public boolean isPaused(int index) throws RemoteException { return callBoolean(6, index); }
    @Override public boolean isStopped(int index) throws RemoteException { return callBoolean(7, index); }
    @Override public boolean isLooping(int index) throws RemoteException { return callBoolean(8, index); }
    @Override public String getFilePath(int index) throws RemoteException { return callString(9, index); }
    @Override public void release(int index) throws RemoteException { callVoid(10, index); }

    @Override
    public long getDuration(int index) throws RemoteException {
        Parcel reply = call(11, index);
        try {
            return reply.readLong();
        } finally {
            reply.recycle();
        }
    }

    @Override public void pause(int index) throws RemoteException { callVoid(12, index); }
    @Override public void resume(int index) throws RemoteException { callVoid(13, index); }
    @Override public void seekToStart(int index) throws RemoteException { callVoid(14, index); }
    @Override public String getTitle(int index) throws RemoteException { return callString(15, index); }
    @Override public int getStatus(int index) throws RemoteException { return callInt(16, index); }
    @Override public void unregisterListener(int index) throws RemoteException { callVoid(17, index); }
    @Override public String getCurrentSource() throws RemoteException { return callString(18); }
    @Override public void setAudioSource(String filePath) throws RemoteException { callVoid(19, filePath); }
    @Override public void reset(int index) throws RemoteException { callVoid(20, index); }
    @Override public void setSourceAt(int srcIdx, int startTime, int stopTime, String name) throws RemoteException { callVoid(21, srcIdx, startTime, stopTime, name); }
    @Override public void setPosition(int position, int index) throws RemoteException { callVoid(22, position, index); }
    @Override public void prepare(int index) throws RemoteException { callVoid(23, index); }
    @Override public boolean isMuted(int index) throws RemoteException { return callBoolean(24, index); }
    @Override public boolean isBusy(int index) throws RemoteException { return callBoolean(25, index); }
    @Override public int getProgress(int index) throws RemoteException { return callInt(26, index); }
    @Override public boolean isAvailable(int index) throws RemoteException { return callBoolean(27, index); }
    @Override public void setVolume(int volume, int index) throws RemoteException { callVoid(28, volume, index); }
}
