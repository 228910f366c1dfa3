// Stand-in for HTC's library class com.htc.lib1.cc.widget.HtcEmptyView (a TextView showing an empty list's message; pulled down, it refreshes).
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class HtcEmptyView extends TextView {
    public HtcEmptyView(Context context) {
        super(context);
    }

    public HtcEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    PullDownTracker pullDown;

    /** Pulling the empty view down refreshes; null turns that off. */
    public void setRefreshListener(ds listener) {
        if (pullDown == null) {
            pullDown = new PullDownTracker(this);
        }
        pullDown.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pullDown != null && pullDown.listener != null) {
            pullDown.onTouchEvent(ev, true);
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
