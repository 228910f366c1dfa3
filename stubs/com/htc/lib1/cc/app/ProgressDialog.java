// Stand-in for HTC's library class com.htc.lib1.cc.app.ProgressDialog (an android ProgressDialog).
package com.htc.lib1.cc.app;

import android.content.Context;

public class ProgressDialog extends android.app.ProgressDialog {
    public ProgressDialog(Context context) {
        super(context);
    }

    public static ProgressDialog show(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    /** show() in the obfuscated build. */
    public static ProgressDialog a(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
        return show(context, title, message, indeterminate, false);
    }

    /** show() in the obfuscated build. */
    public static ProgressDialog a(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable);
    }

    /** setMessage() in the obfuscated build. */
    public void a(CharSequence message) {
        setMessage(message);
    }

    public void onProgress(int progress) {
        setProgress(progress);
    }
}
