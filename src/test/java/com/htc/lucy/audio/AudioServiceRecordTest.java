package com.htc.lucy.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Recording a voice clip the way the editor drives it: bind the audio service, start the
 * recorder for the note's task, stop it; the recording file stays behind.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceRecordTest {

    static final int NOTE = 7;
    static final int TASK = 3;

    static IBinder bind() {
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        return service.onBind(new Intent(RuntimeEnvironment.getApplication(), AudioService.class));
    }

    static void recordAndStop(IAudioService audio) throws RemoteException {
        assertEquals(0, audio.play(0, NOTE, TASK, null));
        assertTrue(audio.isPrepared(TASK));
        String path = audio.getFilePath(TASK);
        assertNotNull(path);
        assertTrue(new File(path).exists());

        assertTrue(audio.setPlaybackState(false, NOTE, TASK));
        assertFalse(audio.isPrepared(TASK));
        assertTrue(new File(audio.getFilePath(TASK)).exists());
    }

    @Test
    public void recorderWritesFileThroughService() throws Exception {
        IAudioService audio = AudioServiceStub.asInterface(bind());
        recordAndStop(audio);
    }

    /** A binder from another process goes through the parcel proxy; the calls must still land. */
    @Test
    public void remoteBinderGoesThroughProxy() throws Exception {
        final IBinder local = bind();
        IBinder remote = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
        IAudioService audio = AudioServiceStub.asInterface(remote);
        assertTrue(audio instanceof AudioServiceProxy);
        recordAndStop(audio);
    }
}
