/*
 * Starts recording on the note's recorder blocks. In audio-box mode it records to the single
 * audiobox id when audio exists and nothing is playing; otherwise it finds every
 * AudioRecordBlockElement id and starts each one.
 */
package com.htc.lucy.editor;

import android.util.Log;

class TuneRecorderTask implements Runnable {
    
    final LandingActivity activity;
    
    TuneRecorderTask(LandingActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        try {
            if (activity.mHelper.isSupportingAudioBox()) {
                if (activity.mHelper.hasAudioUrl()
                        && !activity.mHelper.isAudioPlaying()) {
                    activity.mHelper.startRecordingWithId(false, "audiobox");
                }
            } else {
                // The second argument is a JavaScript predicate string that keeps only elements of
                // type AudioRecordBlockElement in htc-editableArea.
                String[] recIDs = activity.mHelper.document.getAreaHelper().getBlockElementIDs("htc-editableArea",
                        "function(element) { return (element && element.type() == 'AudioRecordBlockElement')? true: false; }");
                if (recIDs != null && recIDs.length > 0) {
                    for (String id : recIDs) {
                        Log.d("Lucy", "Tune recorder id: " + id);
                        activity.mHelper.startRecordingWithId(false, id);
                    }
                }
            }
        } catch (Exception e) {
            // An exception stops the loop, so ids after a failing one are skipped.
            e.printStackTrace();
        }

    }
    
}
