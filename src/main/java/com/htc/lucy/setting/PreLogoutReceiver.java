/*
 * Leaves the general settings screen when the local pre-logout broadcast arrives. It starts
 * BrowsingMainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes LucyGeneralSettings.
 * LucyGeneralSettings registers it with LocalBroadcastManager only above API 19.
 */
package com.htc.lucy.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lucy.browsing.BrowsingMainActivity;

class PreLogoutReceiver extends BroadcastReceiver {
    final LucyGeneralSettings settings;

    PreLogoutReceiver(LucyGeneralSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Lucy", "[LucyGeneralSettings] mPreLogoutListener onReceive");
        // Null intents, empty actions and any other action are ignored; the emptiness check comes
        // first, so equals is never called on a null action.
        if(intent!=null && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("com.htc.intent.action.lucy_ACTION_PRE_LOGOUT_PROCESS")){
            Log.i("Lucy","[LucyGeneralSettings] mPreLogoutListener onReceiveReceive pre logout");
            
            if(LucyGeneralSettings.REMOVE_ACCOUNT_WORKAROUND){
                Intent homeIntent = new Intent();
                homeIntent.setClass(context, BrowsingMainActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                settings.startActivity(homeIntent);
                settings.finish();
            }
        }
    }
}
