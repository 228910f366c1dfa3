package com.htc.lucy.exporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A font style change restarts the running share, like a font scale change does.
 */
class FontStyleReceiver extends BroadcastReceiver {
    FontStyleReceiver(NoteExporterActivity activity) {
        this.activity = activity;
    }
    final NoteExporterActivity activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.restartShare();
    }
}
