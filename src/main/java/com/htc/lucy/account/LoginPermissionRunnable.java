/*
 * Gates the login flow on the GET_ACCOUNTS runtime permission. When the permission is already
 * held, run passes the launch intent straight to NotesLoginWindow.agreeLogin. Otherwise it either
 * shows a rationale dialog whose positive button requests the permission, or requests it directly.
 * In both cases the answer arrives later in the window's onRequestPermissionsResult. The rationale
 * decision is stored on the window because that callback reads it again.
 */
package com.htc.lucy.account;

import android.Manifest;
import android.content.Intent;

import com.htc.lucy.util.NoteUtils;

class LoginPermissionRunnable implements Runnable {
    final NotesLoginWindow window;
    final Intent intent;

    LoginPermissionRunnable(NotesLoginWindow notesLoginWindow, Intent intent) {
        window = notesLoginWindow;
        this.intent = intent;
    }

    @Override
    public void run() {
        String[] permissions = { Manifest.permission.GET_ACCOUNTS };

        if (!NoteUtils.hasPermissions(window, permissions)) {
            window.mShouldShowRequestPermissionRationale = NoteUtils
                    .shouldShowPermissionRationale(window, permissions);
            if (window.mShouldShowRequestPermissionRationale) {
                NoteUtils
                        .showSinglePermissionFirstDialog(window,
                                Manifest.permission.GET_ACCOUNTS,
                                new PermissionRationaleClickListener(this,
                                        permissions));
            } else {
                NoteUtils.requestPermissions(window, permissions,
                        NotesLoginWindow.REQUEST_CODE_LOGIN_PERMISSION);
            }
        } else {
            window.agreeLogin(intent);
        }
    }
}
