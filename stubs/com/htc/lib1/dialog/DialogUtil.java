// Stand-in for HTC's library class com.htc.lib1.dialog.DialogUtil: shows the user agreement dialog (yes/no and a
// "don't show again" box) and reports 1 (yes) or 0 (no); once agreed with the box checked it answers 1 at once.
// a(...) is the obfuscated build's name for showDialog.
package com.htc.lib1.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.lucy.R;

public class DialogUtil {
    public static void showDialog(Context context, ResultCallback callback, ShareData data) {
        if (!UserAgreementDialog.isShowAgain(context)) {
            callback.onResult(1);
            return;
        }
        UserAgreementDialog.checkboxChecked = false;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, 0);
        TextView message = new TextView(context);
        message.setText(data.body != null ? data.body : context.getString(R.string.lib1_user_agreement_message));
        content.addView(message);
        CheckBox box = new CheckBox(context);
        box.setText(R.string.lib1_do_not_show_again);
        box.setOnCheckedChangeListener(new AgreeCheckListener());
        content.addView(box);
        new AlertDialog.Builder(context)
                .setTitle(data.title != null ? data.title : data.label)
                .setView(content)
                .setPositiveButton(android.R.string.ok, new YesClickListener(context, callback))
                .setNegativeButton(android.R.string.cancel, new NoClickListener(callback))
                .setCancelable(false)
                .show();
    }

    public static void a(Context context, ResultCallback callback, ShareData data) {
        showDialog(context, callback, data);
    }
}
