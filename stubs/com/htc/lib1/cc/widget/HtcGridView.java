// Stand-in for HTC's library class com.htc.lib1.cc.widget.HtcGridView (a GridView with pull-down-to-refresh).
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class HtcGridView extends GridView {
    public HtcGridView(Context context) {
        super(context);
    }

    public HtcGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    PullDownTracker pullDown;
    int mode;

    /** Item animations are not drawn by this stand-in. */
    public void enableAnimation(int type, boolean enable) {
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnPullDownListener(dk listener) {
        if (pullDown == null) {
            pullDown = new PullDownTracker(this);
        }
        pullDown.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return PullDownTracker.dispatch(pullDown, this, ev, super::dispatchTouchEvent);
    }
}
