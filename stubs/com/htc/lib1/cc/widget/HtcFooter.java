// Stand-in for HTC's library class com.htc.lib1.cc.widget.HtcFooter (a bottom bar: a horizontal LinearLayout of equal buttons).
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

public class HtcFooter extends LinearLayout {
    int backgroundStyleMode;
    boolean portrait = true;
    boolean dividers;

    public HtcFooter(Context context) {
        this(context, null);
    }

    public HtcFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
    }

    public void setBackgroundStyleMode(int mode) {
        backgroundStyleMode = mode;
    }

    public void setPortraitMode(boolean portrait) {
        this.portrait = portrait;
        requestLayout();
    }

    /** Shows dividers between the buttons. */
    public void a(boolean show) {
        dividers = show;
        setShowDividers(show ? SHOW_DIVIDER_MIDDLE : SHOW_DIVIDER_NONE);
    }

    /** Same as setPortraitMode. */
    public void b(boolean portrait) {
        setPortraitMode(portrait);
    }
}
