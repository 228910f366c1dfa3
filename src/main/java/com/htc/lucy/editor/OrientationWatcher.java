/*
 * Watches device rotation while a camera mode is active and switches the viewfinder between its
 * two landscape codes. Code 1 becomes 2 when the sensor reads strictly between 45 and 135 degrees,
 * and 2 becomes 1 strictly between 225 and 315; portrait code 0 is never changed here, and the
 * unknown reading of -1 matches neither range.
 */
package com.htc.lucy.editor;

import android.content.Context;
import android.view.OrientationEventListener;

import htc.note.lib.ICameraEditor;

class OrientationWatcher extends OrientationEventListener {
    final CameraView editor;

    OrientationWatcher(CameraView editor, Context context, int rate) {
        super(context, rate);
        this.editor = editor;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (this.editor.mode != CameraMode.MODE_NONE) {
            if (((ICameraEditor) this.editor.viewfinder).getOrientation() == 1 && orientation > 45 && orientation < 135) {
                ((ICameraEditor) this.editor.viewfinder).changeOrientation(2);
            } else if (((ICameraEditor) this.editor.viewfinder).getOrientation() == 2 && orientation > 225 && orientation < 315) {
                 ((ICameraEditor) this.editor.viewfinder).changeOrientation(1);
            }
        }
    }
}
