/*
 * OK handler for the audio box warning dialog; it starts the recorder, reaching the activity and
 * view through the warning task's parent chain.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class AudioBoxOkListener implements DialogInterface.OnClickListener {
    
    final AudioBoxWarningTask parent;
    
    AudioBoxOkListener(AudioBoxWarningTask parent) {
        this.parent = parent;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only a return of 0 marks the record button pressed and refreshes the toolbar.
        if (parent.parent.activity.startRecorder() == 0) {
            parent.parent.activity.isBtnRecPressed = true;
            parent.parent.activity.updateToolBar(parent.parent.view);
        }
    }
    
}
