/*
 * Broadcast receiver that records its creation time as a tag and does nothing on receive.
 */
package com.htc.lucy.exporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShareResultReceiver extends BroadcastReceiver {
    private long startTime;
    
    public ShareResultReceiver() {
        // The tag is fixed at construction and never changes afterwards.
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        /* Left blank */
    }

    public long getStartTime() {
        return this.startTime;
    }
}
