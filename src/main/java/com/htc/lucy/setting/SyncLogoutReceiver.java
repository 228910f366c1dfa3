/*
 * Records in LucyGeneralSettings that the logout broadcast has arrived and passes false to
 * LucyPreferences.setAccountRemoving. GeneralSettingsFragment later reads mIsLogoutCompleted to
 * skip marking the login state.
 */
package com.htc.lucy.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class SyncLogoutReceiver extends BroadcastReceiver {
    final LucyGeneralSettings settings;

    SyncLogoutReceiver(LucyGeneralSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Lucy", "[LucyGeneralSettings] mNoteSyncListener onReceive");
        if (intent.getAction().equals("com.htc.lucy.ACTION_LOGOUT")) {
            Log.i("Lucy", "[LucyGeneralSettings] mNoteSyncListener onReceiveReceive logout");
            settings.mIsLogoutCompleted = true;
            LucyPreferences.setAccountRemoving(context, false);
        }
    }
}
