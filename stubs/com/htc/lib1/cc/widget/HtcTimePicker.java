// Stand-in for HTC's library class com.htc.lib1.cc.widget.HtcTimePicker (a plain TimePicker).
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

public class HtcTimePicker extends TimePicker {
    public HtcTimePicker(Context context) {
        super(context);
    }

    public HtcTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
