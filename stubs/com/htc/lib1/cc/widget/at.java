// Stand-in for HTC's library class com.htc.lib1.cc.widget.at (a check box).
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;

public class at extends HtcCheckBox {
    public at(Context context) {
        super(context);
    }

    public at(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public at(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
