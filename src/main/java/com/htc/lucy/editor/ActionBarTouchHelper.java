/*
 * Reveals the action bar when a single-finger press turns into a steep downward drag, without
 * consuming touch events. A gesture is armed on down, judged on moves until it passes the slop,
 * and disarmed on up, cancel or a second finger. refreshActionBarTimer records other user actions,
 * which blocks gesture starts for 250 ms, and trims how long the bar stays shown.
 */
package com.htc.lucy.editor;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ActionBarTouchHelper {
    private ActionBarHost actionBarHost;
    private long lastActionTime;

    private float downX;
    private float downY;
    private boolean longPressed;
    private boolean scrolling;
    private int touchSlop;

    private long showTime;

    public ActionBarTouchHelper(Context context) {
        // The context must implement ActionBarHost or this cast throws.
        actionBarHost = (ActionBarHost) context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
        // The int is truncated here: a platform slop of 8 gives 16, then 22.4, which is stored as
        // 22.
        touchSlop *= 1.4; // widen the slop by 40%
    }

    void resetGesture() {
        if (longPressed){
            longPressed = false;
            scrolling = false;
            if (actionBarHost.isActionBarShowing()) {
                actionBarHost.showActionBarForDuration();
            }
        }
    }

    public boolean onTouchEvent (View v, MotionEvent event) {
        if (event.getPointerCount() > 1) {
            // This is for multiple touch, so reset gesture
            resetGesture();
        }

        switch (event.getAction()){
        case MotionEvent.ACTION_DOWN:

            // Presses within 250 ms of the last refreshActionBarTimer call are ignored.
            if (!longPressed && event.getPointerCount() == 1 && (SystemClock.uptimeMillis() - lastActionTime) >= 250){
                downY = event.getY();
                downX = event.getX();
                longPressed = true;
                scrolling = false;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            resetGesture();
            break;
        case MotionEvent.ACTION_MOVE:
            if (longPressed && !scrolling) {
                float endY = event.getY();
                float deltaY = endY - downY;
                float deltaYAbs = Math.abs(deltaY);
                float deltaX = event.getX() - downX;
                float deltaXAbs = Math.abs(deltaX);
                if (deltaYAbs > touchSlop) {
                    scrolling = true;
                    // Angle in radians from horizontal; 0.9 is about 52 degrees, so a drag of 30
                    // px down by 20 across (about 0.98) qualifies.
                    float tan = (float)Math.atan2(deltaYAbs, deltaXAbs);
                    if (deltaY > touchSlop && tan > 0.9f && !actionBarHost.isActionBarShowing()) {
                        showTime = SystemClock.uptimeMillis();
                        actionBarHost.showActionBar();
                    }
                }
            }
            break;
        }
        return false; // return false so ohter listeners can still get touch event.
    }

    public void refreshActionBarTimer( int interval) {
        lastActionTime = SystemClock.uptimeMillis(); // keep this in order to prevent action bar auto show
        if(actionBarHost.isActionBarShowing()) {
          long displayTime = lastActionTime - showTime;
          // A bar shown 500 ms ago gets 1500 ms more; one shown 3000 ms ago still gets the 150 ms
          // floor.
          long timerLeft = Math.max(2000 - displayTime, 150);
          actionBarHost.showActionBarForDuration(timerLeft);
        }
    }
}
