// Stand-in for HTC's library class com.htc.lib1.cc.widget.HtcAutoCompleteTextView (a plain AutoCompleteTextView).
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class HtcAutoCompleteTextView extends AutoCompleteTextView {
    public HtcAutoCompleteTextView(Context context) {
        super(context);
    }

    public HtcAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }
}
