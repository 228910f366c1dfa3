// Stand-in for HTC's library class com.htc.lib1.cc.widget.HtcListView (a ListView with pull-down-to-refresh).
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class HtcListView extends ListView {
    public HtcListView(Context context) {
        super(context);
    }

    public HtcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    PullDownTracker pullDown;
    ItemTypeResolver dividerController;

    /** Item animations are not drawn by this stand-in. */
    public void enableAnimation(int type, boolean enable) {
    }

    public void setDividerController(ItemTypeResolver controller) {
        dividerController = controller;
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
