/*
 * Gathers the current element's overlap info, plus a title and duration for audio elements, while
 * holding the layer lock. It then posts SizeChangeApplyRunnable to apply them, or
 * NotifyCallbackRunnable when there is no element, so the callback completes on either path.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.Media;
import com.htc.doc.layoutEngine.api.OverlapInfo;

class SizeChangeRunnable implements Runnable {
    final OverlapLayer layer;
    final TaskCallback callback;
    /**
     * Touch position passed through to sizeChangeOverlap and sizeChangeImageEditor.
     */
    final float touchX;
    final float touchY;

    SizeChangeRunnable(OverlapLayer overlaplayer, TaskCallback taskcallback,
                       float f, float f1) {
        layer = overlaplayer;
        callback = taskcallback;
        touchX = f;
        touchY = f1;
    }

    @Override
    public void run() {
        synchronized (OverlapLayer.mLock) {
            if (layer._context != null && layer._context.element != null) {
                OverlapInfo overlapinfo;
                String title;
                String duration;
                overlapinfo = null;
                title = null;
                duration = null;
                // A failure here only prints the error. The apply step is still posted, with
                // whatever values were read before it, so null values are possible.
                try {
                    overlapinfo = layer._context.element.overlapInfo();
                    // Only the type string "AudioBlockElement" leads to the cast to Media.
                    if (layer._context.element.type().equals("AudioBlockElement")) {
                        title = ((Media) layer._context.element).title();
                        duration = ((Media) layer._context.element).durationText();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                SizeChangeApplyRunnable sizechangeapplyrunnable = new SizeChangeApplyRunnable(this, overlapinfo, title, duration);
                // Posted while the lock is still held, but it runs later, outside the lock.
                layer.post(sizechangeapplyrunnable);
            } else {
                layer.post(new NotifyCallbackRunnable(this));
            }
        }
    }
}
