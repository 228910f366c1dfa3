/*
 * Forwards write-view events to the owning layer's pen callback, keeping the last stroke's two
 * heights on the layer in lastX and lastY. A null bitmap reports those stored values through
 * onPageSizeChanged and then zeroes them; a non-null bitmap goes to onImageInserted. Callback
 * calls are skipped while no callback is set.
 */
package com.htc.lucy.editor;

import android.graphics.Bitmap;

import com.htc.lucy.pen.OnWritingListener;

class PenWritingListener implements OnWritingListener {

    final PenLayer owner;

    PenWritingListener(PenLayer p) {
        owner = p;
    }

    @Override
    public void onStrokeEnd(int penHeight, int textHeight) {
        owner.lastX = penHeight;
        owner.lastY = textHeight;
        if (owner.penCallback != null) {
            owner.penCallback.onInitialized();
        }
    }

    @Override
    public void onBitmapReady(final Bitmap bitmap) {
        if (null == bitmap) {
            if (null != owner.penCallback) {
                owner.penCallback.onPageSizeChanged(owner.lastX, owner.lastY);
            }
            owner.lastX = 0;
            owner.lastY = 0;
        } else {
            if (null != owner.penCallback) {
                owner.penCallback.onImageInserted(bitmap);
            }
        }
    }

}
