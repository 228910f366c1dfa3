// Stand-in for HTC's library class com.htc.lib1.cc.widget.da (a time-picker dialog: an AlertDialog holding an HtcTimePicker).
package com.htc.lib1.cc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class da extends AlertDialog implements DialogInterface.OnClickListener {
    final HtcTimePicker picker;
    final TimePickerCallback listener;

    public da(Context context, TimePickerCallback listener, int hour, int minute, boolean is24Hour) {
        super(context);
        this.listener = listener;
        picker = new HtcTimePicker(context);
        picker.setIs24HourView(is24Hour);
        picker.setHour(hour);
        picker.setMinute(minute);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            picker.clearFocus();
            int hour = picker.getHour();
            listener.onTimeChanged(picker, hour, picker.getMinute(), hour < 12 ? 0 : 1);
        }
    }
}
