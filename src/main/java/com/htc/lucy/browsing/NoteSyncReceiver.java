/*
 * Forwards every received broadcast to the tab's handleSyncBroadcast, which filters by action; the
 * returned flag is ignored.
 */
package com.htc.lucy.browsing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.htc.lucy.util.Logger2;

class NoteSyncReceiver extends BroadcastReceiver
{
    final BrowsingBaseTab fragment;

    NoteSyncReceiver(BrowsingBaseTab frag)
    {
        super();
        fragment = frag;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger2.logInfo("Lucy", "[BrowsingBaseTab] mNoteSyncListener onReceive");
        fragment.handleSyncBroadcast(context, intent);
    }
};
