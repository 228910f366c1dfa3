/*
 * Reacts to a MediaRecorder error by logging the error code and broadcasting a recording-stopped
 * intent through the stored context. It does not stop or release the recorder itself.
 */
package com.htc.lucy.audio.recorder;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;

import com.htc.lucy.util.Logger2;

/**
 * Broadcasts that recording stopped when the MediaRecorder reports an error.
 */
class RecordErrorListener implements MediaRecorder.OnErrorListener {

    final AudioRecorder owner;
    final Context context;

    RecordErrorListener(AudioRecorder arg, Context context) {
        owner = arg;
        this.context = context;
    }

    @Override
    public void onError(MediaRecorder theMediaRecorder, int err, int extra) {
        Logger2.logError("LucyAudioService", "MediaRecorder error to stop recorder, MediaRecorder Error: " + err);
        Intent intentRecordingStopped = new Intent("com.htc.notes.notesrecordingstopped");
        // The context comes from the one passed to AudioRecorder.startRecording, so it must be
        // non-null there.
        context.sendBroadcast(intentRecordingStopped);
    }
}
