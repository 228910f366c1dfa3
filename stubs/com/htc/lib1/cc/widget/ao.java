// Stand-in for HTC's library class com.htc.lib1.cc.widget.ao (a date-picker dialog: an AlertDialog holding an HtcDatePicker).
package com.htc.lib1.cc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ao extends AlertDialog implements DialogInterface.OnClickListener {
    final HtcDatePicker picker;
    final aq listener;

    public ao(Context context, aq listener, int year, int month, int day) {
        super(context);
        this.listener = listener;
        picker = new HtcDatePicker(context);
        picker.updateDate(year, month, day);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            picker.clearFocus();
            listener.a(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        }
    }
}
