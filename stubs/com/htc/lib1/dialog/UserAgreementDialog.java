// Stand-in for HTC's library class com.htc.lib1.dialog.UserAgreementDialog: the agreement dialog's shared state
// (the "don't show again" box and the stored setting).
package com.htc.lib1.dialog;

import android.content.Context;

public final class UserAgreementDialog {
    static final boolean DEBUG = false;
    static final String PREFS = "user_agreement";

    /** The state of the "don't show again" box of the dialog on screen. */
    static boolean checkboxChecked;

    static void setShowAgain(Context context, boolean showAgain) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("show_again", showAgain).apply();
    }

    static boolean isShowAgain(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("show_again", true);
    }
}
