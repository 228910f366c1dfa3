/*
 * Receives binder calls for the audio service and turns each one into a call on the abstract
 * IAudioService methods that a subclass implements. A caller gets an IAudioService through
 * asInterface. When the binder lives in the same process, that is the local object; otherwise it
 * is a proxy. In onTransact, each incoming transaction code selects a case that checks the
 * interface token, reads the arguments in a fixed order, invokes the method, and then writes a
 * no-exception header followed by any result. The argument and result order in each case must
 * match the order in which the calling side writes and reads them.
 */
package com.htc.lucy.audio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * (For internal use) Stub implementation of audio service
 */
public abstract class AudioServiceStub extends Binder implements IAudioService {    
    /**
     * Interface token, checked on every method call and returned for INTERFACE_TRANSACTION. It
     * must be identical on both sides of the binder, or enforceInterface rejects the call.
     */
    private static final String DESCRIPTOR = "com.htc.lucy.audio.IAudioService";

    // Transaction codes
    private static final int TRANSACTION_isPlaying = 1;
    /**
     * Codes count up from 2 after isPlaying's 1 and stay inside the user call range, which starts
     * at FIRST_CALL_TRANSACTION (1). Each value must equal the one the calling side sends for the
     * same method; changing one side alone routes calls to the wrong case.
     */
    private static final int TRANSACTION_play = 2;
    private static final int TRANSACTION_setPlaybackState = 3;
    private static final int TRANSACTION_isPrepared = 4;
    private static final int TRANSACTION_isError = 5;
    private static final int TRANSACTION_isPaused = 6;
    private static final int TRANSACTION_isStopped = 7;
    private static final int TRANSACTION_isLooping = 8;
    private static final int TRANSACTION_getFilePath = 9;
    private static final int TRANSACTION_release = 10;
    private static final int TRANSACTION_getDuration = 11;
    private static final int TRANSACTION_pause = 12;
    private static final int TRANSACTION_resume = 13;
    private static final int TRANSACTION_seekToStart = 14;
    private static final int TRANSACTION_getTitle = 15;
    private static final int TRANSACTION_getStatus = 16;
    private static final int TRANSACTION_unregisterListener = 17;
    private static final int TRANSACTION_getCurrentSource = 18;
    private static final int TRANSACTION_setAudioSource = 19;
    private static final int TRANSACTION_reset = 20;
    private static final int TRANSACTION_setSourceAt = 21;
    private static final int TRANSACTION_setPosition = 22;
    private static final int TRANSACTION_prepare = 23;
    private static final int TRANSACTION_isMuted = 24;
    private static final int TRANSACTION_isBusy = 25;
    private static final int TRANSACTION_getProgress = 26;
    private static final int TRANSACTION_isAvailable = 27;
    private static final int TRANSACTION_setVolume = 28;

    /**
     * Registers this object under DESCRIPTOR so that queryLocalInterface on this binder returns
     * it, which lets asInterface skip the proxy for same-process callers.
     */
    public AudioServiceStub() {
        this.attachInterface(this, DESCRIPTOR);
    }
    
    public static IAudioService asInterface(IBinder b) {
        // A null binder yields null rather than a proxy wrapping nothing.
        if (b == null) {
            return null;
        }
        IInterface iface = b.queryLocalInterface(DESCRIPTOR);
        
        // If the caller and callee are working in the same process, the queryLocalInterface 
        // block will return an instance of AudioService otherwise a new AudioServiceProxy.
        if (iface != null && iface instanceof IAudioService) {
            // The instanceof check keeps a local interface of another type that was registered
            // under the same descriptor from being cast.
            return (IAudioService)iface;
        }
        // Otherwise the binder is treated as remote, and a new AudioServiceProxy is created on
        // every call; no instance is cached.
        return new AudioServiceProxy(b);
    }
    
    /**
     * The stub is its own binder, so the same object serves as both the local interface and the
     * transport.
     */
    public IBinder asBinder() {return this;}
    
    /**
     * Returns true for every code handled here, and only unknown codes fall through to Binder's
     * handling. The flags argument is not consulted.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
        // IAudioService
        case INTERFACE_TRANSACTION:{
            // Answers the framework's descriptor query without calling enforceInterface, because
            // this request carries no token; this string is what getInterfaceDescriptor reports
            // for a remote binder.
            reply.writeString(DESCRIPTOR);
            return true;
        }
        
        //Query
        case TRANSACTION_isPlaying:{
            // Every method case starts here. enforceInterface reads the token the caller wrote
            // first and throws SecurityException if it is not DESCRIPTOR, before any argument is
            // read.
            data.enforceInterface(DESCRIPTOR);
            int index = data.readInt();
            boolean _result = this.isPlaying(index);
            // The no-exception header must come before the result because the caller reads the
            // exception status first; writing the result ahead of it would misalign the reply.
            reply.writeNoException();
            // Booleans travel as ints, with true as 1 and false as 0; the same encoding repeats in
            // every is* case below.
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        
        case TRANSACTION_isPrepared:{
            data.enforceInterface(DESCRIPTOR);
            int index = data.readInt();
            boolean _result = this.isPrepared(index);
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true; 
        }
        
        case TRANSACTION_isError:{
            data.enforceInterface(DESCRIPTOR);
            int index = data.readInt();
            boolean _result = this.isError(index);
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true; 
        }
        
        case TRANSACTION_isPaused:{
            data.enforceInterface(DESCRIPTOR);
            int index = data.readInt();
            boolean _result = this.isPaused(index);
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true; 
        }
        
        case TRANSACTION_isStopped:{
            data.enforceInterface(DESCRIPTOR);
            int index = data.readInt();
            boolean _result = this.isStopped(index);
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true; 
        }
        
        case TRANSACTION_isLooping:{
            data.enforceInterface(DESCRIPTOR);
            int index = data.readInt();
            boolean _result = this.isLooping(index);
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true; 
        }
        
        case TRANSACTION_isMuted:{
            data.enforceInterface(DESCRIPTOR);
            int index = data.readInt();
            boolean _result = this.isMuted(index);
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true; 
        }
        
        case TRANSACTION_isBusy:{
            data.enforceInterface(DESCRIPTOR);
            int index = data.readInt();
            boolean _result = this.isBusy(index);
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true; 
        }
        
        case TRANSACTION_isAvailable:{
            data.enforceInterface(DESCRIPTOR);
            int index = data.readInt();
            boolean _result = this.isAvailable(index);
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true; 
        }
        
        case TRANSACTION_getFilePath:{
            data.enforceInterface(DESCRIPTOR);
            int index = data.readInt();
            String result = this.getFilePath(index);
            reply.writeNoException();
            // writeString accepts null, so a missing path is sent as a null string instead of
            // failing.
            reply.writeString(result);
            return true;
        }
        
        case TRANSACTION_getStatus:{
            data.enforceInterface(DESCRIPTOR);
            int index = data.readInt();
            int _result = this.getStatus(index);
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
        }
        
        case TRANSACTION_getCurrentSource:{
            data.enforceInterface(DESCRIPTOR);
            // Unlike the other queries, this one reads no index from the parcel, so the caller
            // must send only the token.
            String _result = this.getCurrentSource();
            reply.writeNoException();
            reply.writeString(_result);
            return true;
        }
        
        case TRANSACTION_getDuration:{
            data.enforceInterface(DESCRIPTOR);
            int index = data.readInt();
            long _result = this.getDuration(index);
            reply.writeNoException();
            // The duration is a long and goes out with writeLong, so the other side must read it
            // with readLong or it will misread the reply.
            reply.writeLong(_result);
            return true;
        }
        
        case TRANSACTION_getProgress:{
            data.enforceInterface(DESCRIPTOR);
            int index = data.readInt();
            int _result = this.getProgress(index);
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
        }
        
        case TRANSACTION_getTitle:{
            data.enforceInterface(DESCRIPTOR);
            int index = data.readInt();
            String _result = this.getTitle(index);
            reply.writeNoException();
            reply.writeString(_result);
            return true;
        }
        
        //Action
        case TRANSACTION_release:{
            data.enforceInterface(DESCRIPTOR);
            int index = data.readInt();
            // Action cases write only the no-exception header; the caller gets no value back, only
            // confirmation that the call finished.
            this.release(index); 
            reply.writeNoException();
            return true; 
        }
        
        case TRANSACTION_pause:{
            data.enforceInterface(DESCRIPTOR);
            int index = data.readInt();
            this.pause(index); 
            reply.writeNoException();
            return true; 
        }
        
        case TRANSACTION_resume:{
            data.enforceInterface(DESCRIPTOR);
            int index = data.readInt();
            this.resume(index); 
            reply.writeNoException();
            return true; 
        }
        
        case TRANSACTION_seekToStart:{
            data.enforceInterface(DESCRIPTOR);
            int index = data.readInt();
            this.seekToStart(index); 
            reply.writeNoException();
            return true; 
        }
        
        case TRANSACTION_unregisterListener:{
            data.enforceInterface(DESCRIPTOR);
            int index = data.readInt();
            this.unregisterListener(index); 
            reply.writeNoException();
            return true; 
        }
        //Set
        case TRANSACTION_setPosition:{
            data.enforceInterface(DESCRIPTOR);
            // Position is read before index, so the caller must write them in that order; swapping
            // them would pass the index as the position and the position as the index.
            int position = data.readInt();
            int index = data.readInt();
            this.setPosition(position, index); 
            reply.writeNoException();
            return true; 
        }
        
        case TRANSACTION_reset:{
            data.enforceInterface(DESCRIPTOR);
            int index = data.readInt();
            this.reset(index);
            reply.writeNoException();
            return true; 
        }
        
        case TRANSACTION_prepare:{
            data.enforceInterface(DESCRIPTOR);
            int index = data.readInt();
            this.prepare(index);
            reply.writeNoException();
            return true;
        }
        
        case TRANSACTION_setSourceAt:{
            data.enforceInterface(DESCRIPTOR);
            // Four arguments are read in the order srcIdx, startTime, stopTime, name, and unlike
            // the other setters there is no trailing player index.
            int srcIdx = data.readInt();
            int startTime = data.readInt();
            int stopTime = data.readInt();
            String name = data.readString();
            this.setSourceAt(srcIdx, startTime, stopTime, name); 
            reply.writeNoException();
            return true; 
        }
        
        case TRANSACTION_setVolume:{
            data.enforceInterface(DESCRIPTOR);
            // Volume comes before index, following the same ordering rule as setPosition.
            int volume = data.readInt();
            int index = data.readInt();
            this.setVolume(volume, index); 
            reply.writeNoException();
            return true; 
        }
        
      //Special action
        case TRANSACTION_setAudioSource:{
            data.enforceInterface(DESCRIPTOR);
            // Only a path is read; no player index is sent, so the implementation decides which
            // player it affects.
            String filePath = data.readString();
            this.setAudioSource(filePath); 
            reply.writeNoException();
            return true; 
        }
        
        case TRANSACTION_play:{
            data.enforceInterface(DESCRIPTOR);
            // The looping flag arrives as a raw int rather than being decoded to a boolean, and
            // the int result is written back unchanged.
            int startTime = data.readInt();
            int stopTime = data.readInt();
            int looping = data.readInt();
            String filePath = data.readString();
            int _result = this.play(startTime, stopTime, looping, filePath);
            reply.writeNoException();
            reply.writeInt(_result);
            return true; 
        }
        
        case TRANSACTION_setPlaybackState:{
            data.enforceInterface(DESCRIPTOR);
            // Any nonzero int decodes as true, so a caller sending 1 and one sending -1 both mean
            // playing; false requires exactly 0.
            boolean isPlaying = data.readInt() != 0;
            int playMode = data.readInt();
            int index = data.readInt();
            boolean _result = this.setPlaybackState(isPlaying, playMode, index);
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true; 
        }
        }
        // Unlisted codes go to Binder.onTransact, which handles the framework's own codes and
        // returns false for any code it does not know.
        return super.onTransact(code, data, reply, flags);
    }
}
