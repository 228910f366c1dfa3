/*
 * Click handler for the GET_ACCOUNTS rationale dialog shown by LoginPermissionRunnable. Only the
 * positive button acts: it requests the permission on the runnable's window with
 * REQUEST_CODE_LOGIN_PERMISSION, so the answer reaches
 * NotesLoginWindow.onRequestPermissionsResult. Any other button does nothing.
 */
package com.htc.lucy.account;

import android.content.DialogInterface;

import com.htc.lucy.util.NoteUtils;

class PermissionRationaleClickListener implements DialogInterface.OnClickListener {
    final LoginPermissionRunnable loginWindow;
    final String[] permissions;

    PermissionRationaleClickListener(LoginPermissionRunnable notesLoginWindow,
            String[] permissions) {
        loginWindow = notesLoginWindow;
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            NoteUtils.requestPermissions(loginWindow.window,
                    permissions,
                    NotesLoginWindow.REQUEST_CODE_LOGIN_PERMISSION);
            break;
        default:
            break;
        }

    }
}
