// Stand-in for HTC's library class com.htc.lib1.cc.widget.HtcListItem2LineText (primary and secondary line of text).
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HtcListItem2LineText extends LinearLayout {
    // child 0: a stamp slot (hidden), child 1: primary text, child 2: secondary text
    final TextView primary;
    final TextView secondary;

    public HtcListItem2LineText(Context context) {
        this(context, null, 0);
    }

    public HtcListItem2LineText(Context context, int mode) {
        this(context, null, 0);
    }

    public HtcListItem2LineText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcListItem2LineText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        View stamp = new View(context);
        stamp.setVisibility(GONE);
        addView(stamp);
        primary = new TextView(context);
        primary.setSingleLine(true);
        primary.setTextSize(18);
        addView(primary);
        secondary = new TextView(context);
        secondary.setSingleLine(true);
        addView(secondary);
    }

    public void setPrimaryText(CharSequence value) {
        primary.setText(value);
    }

    public void setPrimaryText(int resId) {
        primary.setText(resId);
    }

    public void setSecondaryText(CharSequence value) {
        secondary.setText(value);
    }

    public void setSecondaryText(int resId) {
        secondary.setText(resId);
    }

    public void setSecondaryTextVisibility(int visibility) {
        secondary.setVisibility(visibility);
    }

    public void setSecondaryTextSingleLine(boolean singleLine) {
        secondary.setSingleLine(singleLine);
    }
}
