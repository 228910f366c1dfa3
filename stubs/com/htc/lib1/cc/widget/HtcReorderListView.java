// Stand-in for HTC's library class com.htc.lib1.cc.widget.HtcReorderListView (a list whose rows are moved by dragging their handle).
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HtcReorderListView extends HtcListView {
    cl dropListener;
    int draggerId;
    int dragFrom = INVALID_POSITION;

    public HtcReorderListView(Context context) {
        super(context);
    }

    public HtcReorderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcReorderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDropListener(cl listener) {
        dropListener = listener;
    }

    /** The id of the drag handle inside each row. */
    public void setDraggerId(int id) {
        draggerId = id;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            dragFrom = INVALID_POSITION;
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = pointToPosition(x, y);
            if (position != INVALID_POSITION) {
                View row = getChildAt(position - getFirstVisiblePosition());
                View handle = row == null ? null : row.findViewById(draggerId);
                if (handle != null) {
                    Rect r = new Rect();
                    handle.getHitRect(r);
                    offsetHandleRect(handle, row, r);
                    if (r.contains(x, y)) {
                        dragFrom = position;
                        return true;
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private static void offsetHandleRect(View handle, View row, Rect r) {
        View v = (View) handle.getParent();
        while (v != null && v != row) {
            r.offset(v.getLeft(), v.getTop());
            v = (View) v.getParent();
        }
        r.offset(row.getLeft(), row.getTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP) {
            int to = pointToPosition((int) ev.getX(), (int) ev.getY());
            int from = dragFrom;
            dragFrom = INVALID_POSITION;
            if (to != INVALID_POSITION && dropListener != null) {
                dropListener.a(from - getHeaderViewsCount(), to - getHeaderViewsCount());
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            dragFrom = INVALID_POSITION;
        }
        return true;
    }
}
