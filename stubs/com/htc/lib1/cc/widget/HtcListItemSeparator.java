// Stand-in for HTC's library class com.htc.lib1.cc.widget.HtcListItemSeparator (a section header row of text).
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HtcListItemSeparator extends LinearLayout {
    public HtcListItemSeparator(Context context) {
        this(context, null, 0);
    }

    public HtcListItemSeparator(Context context, int mode) {
        this(context, null, 0);
    }

    public HtcListItemSeparator(Context context, int mode, int style) {
        this(context, null, 0);
    }

    public HtcListItemSeparator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcListItemSeparator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER_VERTICAL);
        addView(newText(context), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private static TextView newText(Context context) {
        TextView text = new TextView(context);
        text.setSingleLine(true);
        text.setAllCaps(true);
        return text;
    }

    /** Sets the text of the index-th text slot (0 = the title). */
    public void setText(int index, int resId) {
        while (getChildCount() <= index) {
            addView(newText(getContext()));
        }
        ((TextView) getChildAt(index)).setText(resId);
    }
}
