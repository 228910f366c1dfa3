// Stand-in for HTC's library class com.htc.lib1.cc.widget.HtcListItemColorIcon (an icon over a colour frame).
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class HtcListItemColorIcon extends FrameLayout {
    // child 0: the colour frame, child 1: the icon
    final ImageView icon;

    public HtcListItemColorIcon(Context context) {
        this(context, null);
    }

    public HtcListItemColorIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcListItemColorIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addView(new View(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        icon = new ImageView(context);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setColorIconImageDrawable(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }
}
