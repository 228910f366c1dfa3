/*
 * Waits for the network to come back. On a connectivity broadcast with the network available, it
 * dismisses any showing alert and calls showDialog(19). It then ends the wait by unregistering
 * mNetworkStatusListener and calls forceGetNote. Broadcasts that arrive while still offline change
 * nothing.
 */
package com.htc.lucy.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.htc.lucy.util.NoteUtils;

class ConnectivityReceiver extends BroadcastReceiver {
    final LandingActivity activity;

    ConnectivityReceiver(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            // The broadcast's extras are not read; availability is queried again from the context.
            boolean isConnected = NoteUtils.isNetworkAvailable(activity.mContext);

            if (isConnected)
            {
                // Auto dismiss the alert dialog
                if (null != activity._alertDialog && activity._alertDialog.isShowing())
                {
                    activity._alertDialog.dismiss();
                    activity._alertDialog = null;
                }

                activity.showDialog(19);

                // The resume flag, the receiver and its filter are all cleared together, which
                // ends this wait.
                activity.mIsNeedShowNoInternetOnResume = false;
                activity.unregisterReceiver(activity.mNetworkStatusListener);
                activity.mNetworkFilter = null;

                // isConnected is always true on this path.
                activity.forceGetNote(isConnected);
            }
        }
    }
}
