// Stand-in for HTC's library class com.htc.lib1.cc.widget.HtcDatePicker (a plain DatePicker).
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

public class HtcDatePicker extends DatePicker {
    public HtcDatePicker(Context context) {
        super(context);
    }

    public HtcDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcDatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
