// Part of the stand-ins for HTC's library (no counterpart of its own): the pull-down-to-refresh gesture of HtcListView,
// HtcGridView and HtcEmptyView. A drag down from the top reports its progress; released past the threshold it fires
// (then reports done), otherwise it is cancelled.
package com.htc.lib1.cc.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import java.util.function.Predicate;

final class PullDownTracker {
    final View view;
    final int max;
    final int touchSlop;
    Object listener; // a dk or a ds
    float startY = -1;
    int distance;
    boolean pulling;

    PullDownTracker(View view) {
        this.view = view;
        max = (int) (96 * view.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    /**
     * A list's dispatchTouchEvent: a pull from the top takes the gesture (the list is sent one cancel
     * when it starts); any other event goes to the list.
     */
    static boolean dispatch(PullDownTracker tracker, AbsListView list, MotionEvent ev, Predicate<MotionEvent> listDispatch) {
        boolean atTop = list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getListPaddingTop());
        boolean wasPulling = tracker != null && tracker.pulling;
        if (tracker != null && tracker.onTouchEvent(ev, atTop)) {
            if (!wasPulling) {
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                listDispatch.test(cancel);
                cancel.recycle();
            }
            return true;
        }
        return listDispatch.test(ev);
    }

    /** True when the event belongs to a pull; the view then sends it nowhere else. */
    boolean onTouchEvent(MotionEvent ev, boolean atTop) {
        if (listener == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startY = atTop ? ev.getY() : -1;
            pulling = false;
            return false;
        case MotionEvent.ACTION_MOVE:
            if (startY < 0) {
                if (atTop) {
                    startY = ev.getY();
                }
                return false;
            }
            distance = (int) (ev.getY() - startY);
            if (!pulling) {
                if (distance <= touchSlop || !atTop) {
                    return false;
                }
                pulling = true;
                start();
            }
            progress(Math.max(0, Math.min(distance, max)));
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            startY = -1;
            if (!pulling) {
                return false;
            }
            pulling = false;
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && distance >= max) {
                fire();
            } else {
                cancel();
            }
            return true;
        default:
            return pulling;
        }
    }

    private void start() {
        if (listener instanceof dk) {
            ((dk) listener).d();
        }
    }

    private void progress(int p) {
        if (listener instanceof dk) {
            ((dk) listener).a(p, max);
        } else if (listener instanceof ds) {
            ((ds) listener).a(p, max);
        }
    }

    private void fire() {
        if (listener instanceof dk) {
            ((dk) listener).b();
            ((dk) listener).c();
        } else if (listener instanceof ds) {
            ((ds) listener).b();
            ((ds) listener).c();
        }
    }

    private void cancel() {
        if (listener instanceof dk) {
            ((dk) listener).a();
        } else if (listener instanceof ds) {
            ((ds) listener).a();
        }
    }
}
