// Stand-in for HTC's library class com.htc.lib1.cc.widget.HtcSeekBar (a plain SeekBar).
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class HtcSeekBar extends SeekBar {
    public HtcSeekBar(Context context) {
        super(context);
    }

    public HtcSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    int displayMode;

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }
}
