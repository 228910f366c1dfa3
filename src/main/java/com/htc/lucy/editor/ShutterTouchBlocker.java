package com.htc.lucy.editor;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch event blocker class
 *
 */
class ShutterTouchBlocker implements View.OnTouchListener {
    /**
     * parent place holder.
     */
    final CameraView owner;
    
    /**
     * protected constructor.
     * @param instance - place holder
     */
    ShutterTouchBlocker(CameraView instance) {
        owner = instance;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Returning true consumes every touch, so views under the overlay never receive one while
        // it is visible.
        return true;
    }
}
