// Stand-in for HTC's library class com.htc.lib1.cc.widget.HtcOverlapLayout (a FrameLayout that keeps its content below the status and action bar).
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HtcOverlapLayout extends FrameLayout {
    boolean insetStatusBar;
    boolean insetActionBar;

    public HtcOverlapLayout(Context context) {
        this(context, null);
    }

    public HtcOverlapLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcOverlapLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setInsetStatusBar(boolean inset) {
        insetStatusBar = inset;
        updateInset();
    }

    public void setInsetActionBar(boolean inset) {
        insetActionBar = inset;
        updateInset();
    }

    /** Same as setInsetActionBar. */
    public void a(boolean inset) {
        setInsetActionBar(inset);
    }

    private void updateInset() {
        int top = 0;
        if (insetStatusBar) {
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id != 0) {
                top += getResources().getDimensionPixelSize(id);
            }
        }
        if (insetActionBar) {
            TypedArray a = getContext().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
            top += a.getDimensionPixelSize(0, 0);
            a.recycle();
        }
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }
}
