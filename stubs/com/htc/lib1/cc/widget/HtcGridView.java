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
        boolean wasPulling = pullDown != null && pullDown.pulling;
        if (pullDown != null && pullDown.onTouchEvent(ev, isAtTop())) {
            if (!wasPulling) {
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isAtTop() {
        return getChildCount() == 0
                || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getListPaddingTop());
    }
}
