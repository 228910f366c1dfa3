/*
 * Reacts to phone call state. When a call rings or goes off-hook, the activity checks and stops
 * audio recording and hides the keyboard; idle and other states are ignored.
 */
package com.htc.lucy.editor;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

class CallStateListener extends PhoneStateListener {
    final LandingActivity activity;

    CallStateListener(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallStateChanged(int state, String phone) {
        Log.d("Lucy", "onReceive: PhoneStateListener State: " + state);
        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:
                activity.checkIfStopAudioRec(false, false);
                activity.setKeyboardVisible(false);
                break;
            default:
                break;
        }
    }
}
