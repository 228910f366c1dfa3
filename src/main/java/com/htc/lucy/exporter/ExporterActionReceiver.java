package com.htc.lucy.exporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A system configuration change (the config helper's action) restarts the running share.
 */
class ExporterActionReceiver extends BroadcastReceiver {
    ExporterActionReceiver(NoteExporterActivity activity) {
        this.activity = activity;
    }
    final NoteExporterActivity activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.restartShare();
    }
}
