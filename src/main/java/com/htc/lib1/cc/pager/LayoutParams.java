/*
 * Per-child layout data for the pager. It holds a gravity read from XML, a decor flag, and
 * package-private fields filled in during layout, such as position, child index, width factor and
 * top offset.
 */
package com.htc.lib1.cc.pager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

public class LayoutParams extends ViewGroup.LayoutParams {
    public int gravity;
    public boolean isDecor;
    boolean needsMeasure;
    int position;
    int childIndex;
    float widthFactor = 0.0f;
    int childTop;

    /**
     * With no arguments, the child fills its parent in both directions.
     */
    public LayoutParams() {
        super(MATCH_PARENT, MATCH_PARENT);
    }

    public LayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, PagerView.LAYOUT_ATTRS);
        // Gravity defaults to TOP when the first entry of PagerView.LAYOUT_ATTRS is not set. The
        // TypedArray is recycled right after the read.
        this.gravity = a.getInteger(0, Gravity.TOP);
        a.recycle();
    }
}
