/*
 * Watches MediaRecorder info events and logs every one of them. It broadcasts the same
 * recording-stopped intent as the error listener, but only when the recorder reports that its
 * maximum duration or maximum file size was reached.
 */
package com.htc.lucy.audio.recorder;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;

import com.htc.lucy.util.Logger2;

class RecordInfoListener implements MediaRecorder.OnInfoListener {

    final AudioRecorder owner;
    final Context context;

    RecordInfoListener(AudioRecorder arg, Context context) {
        owner = arg;
        this.context =  context;
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        Logger2.logError("LucyAudioService", "MediaRecorder sent info, what = " + what);
        // The duration limit is the one set in startRecording; for example, playTime 4500 leaves a
        // 300 s cap, after which this branch fires.
        if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED ||
                what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED){
            Intent intentRecordingStopped = new Intent("com.htc.notes.notesrecordingstopped");
            context.sendBroadcast(intentRecordingStopped);
        }
    }
}
