/*
 * Worker-thread body started by checkPermissionForSyncing. It checks the account against Google
 * Drive off the UI thread, then hands the result to PermissionCheckRunnable on the UI thread.
 */
package com.htc.lucy.account;

import com.htc.lucy.publisher.PreprocessResult;
import com.htc.lucy.sync.cloud.GoogleDriveStorage;

class PermissionSyncRunnable implements Runnable {
    final NotesLoginWindow window;
    final String accountName;

    PermissionSyncRunnable(NotesLoginWindow notesLoginWindow,
            String accountName) {
        window = notesLoginWindow;
        this.accountName = accountName;
    }

    @Override
    public void run() {
        PreprocessResult ret = GoogleDriveStorage.checkAccount(window,
                accountName);
        window.runOnUiThread(new PermissionCheckRunnable(this, ret));

    }
}
