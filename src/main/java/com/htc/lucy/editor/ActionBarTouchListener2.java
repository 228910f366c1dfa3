/*
 * Forwards each touch to the action bar auto-show manager when one exists, then decides from the
 * editor state whether to consume it.
 */
package com.htc.lucy.editor;

import android.view.MotionEvent;
import android.view.View;

class ActionBarTouchListener2 implements View.OnTouchListener {
    final LandingActivity activity;

    ActionBarTouchListener2(LandingActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View view, MotionEvent motionevent) {
        if (activity.mActionBarAutoShowManager != null)
            activity.mActionBarAutoShowManager.onTouchEvent(view, motionevent);
        // Returning true consumes the touch while the editor view is not active.
        if (activity.mEditorViewActivate)
            return false;
        else
            return true;
    }
}
