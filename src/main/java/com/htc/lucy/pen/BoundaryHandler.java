/*
 * Runs on its looper's thread, sets the owning view's boundary flag and forces a redraw; messages
 * with any other code are ignored.
 */
package com.htc.lucy.pen;

import android.os.Handler;
import android.os.Message;

class BoundaryHandler extends Handler {
    final PenDrawView view;
    BoundaryHandler(PenDrawView classView) { view = classView; }
    
    @Override
    public void handleMessage(Message msg) {
        // message 3 requests drawing the boundary
        if (msg.what == 3) {
            view.mIsDrawBoundary = true;
            view.invalidate();
        }
    }
}
