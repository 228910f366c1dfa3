/*
 * Dialog button handler that opens the system Settings screen; unlike the finishing handlers it
 * leaves the login window running to come back to.
 */
package com.htc.lucy.account;

import android.content.DialogInterface;
import android.content.Intent;

class OpenSettingsListener implements DialogInterface.OnClickListener {
    
    final NotesLoginWindow window;
    
    OpenSettingsListener(NotesLoginWindow window) {
        this.window = window;
    }
    

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent settingIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        window.startActivity(settingIntent);
    }

}
