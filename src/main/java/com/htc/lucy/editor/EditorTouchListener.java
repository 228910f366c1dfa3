/*
 * On the first touch-down, removes itself from the image editor and then saves the editing result,
 * so one registration triggers at most one save. Every event is reported as consumed.
 */
package com.htc.lucy.editor;

import android.view.MotionEvent;
import android.view.View;

class EditorTouchListener implements View.OnTouchListener {

    final OverlapLayer layer;

    EditorTouchListener(OverlapLayer layer_) {
        layer = layer_;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            layer._imageEditor.setOnTouchListener(null);
            layer.saveEditingResult();
        }
        return true;
    }

}
