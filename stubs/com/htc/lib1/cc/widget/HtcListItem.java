// Stand-in for HTC's library class com.htc.lib1.cc.widget.HtcListItem (a list row: a horizontal LinearLayout).
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class HtcListItem extends LinearLayout {
    View colorBar;

    public HtcListItem(Context context) {
        this(context, null);
    }

    public HtcListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setFirstComponentAlign(boolean alignTop) {
        if (getChildCount() > 0) {
            setChildGravity(getChildAt(0), alignTop);
        }
    }

    public void setLastComponentAlign(boolean alignTop) {
        if (getChildCount() > 0) {
            setChildGravity(getChildAt(getChildCount() - 1), alignTop);
        }
    }

    private static void setChildGravity(View child, boolean alignTop) {
        if (child.getLayoutParams() instanceof LayoutParams) {
            ((LayoutParams) child.getLayoutParams()).gravity = alignTop ? Gravity.TOP : Gravity.CENTER_VERTICAL;
            child.requestLayout();
        }
    }

    /** Shows or hides a thin colour bar at the start of the row. */
    public void setColorBarEnabled(boolean enabled) {
        if (enabled && colorBar == null) {
            colorBar = new View(getContext());
            int width = (int) (4 * getResources().getDisplayMetrics().density);
            addView(colorBar, 0, new LayoutParams(width, LayoutParams.MATCH_PARENT));
        }
        if (colorBar != null) {
            colorBar.setVisibility(enabled ? VISIBLE : GONE);
        }
    }

    /** Paints the colour bar. */
    public void a(int color, boolean enabled, boolean unused) {
        setColorBarEnabled(enabled);
        if (colorBar != null) {
            colorBar.setBackgroundColor(color);
        }
    }
}
