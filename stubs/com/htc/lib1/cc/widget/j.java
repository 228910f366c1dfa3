// Stand-in for HTC's library class com.htc.lib1.cc.widget.j (the ActionBar title: a primary and a secondary line).
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class j extends LinearLayout {
    final TextView primary;
    final TextView secondary;

    public j(Context context) {
        this(context, null);
    }

    public j(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public j(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        primary = new TextView(context);
        primary.setSingleLine(true);
        primary.setTextSize(18);
        addView(primary);
        secondary = new TextView(context);
        secondary.setSingleLine(true);
        secondary.setVisibility(GONE);
        addView(secondary);
    }

    public void setPrimaryText(String text) {
        primary.setText(text);
    }

    public void setSecondaryText(String text) {
        secondary.setText(text);
        secondary.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }
}
