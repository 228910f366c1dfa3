/*
 * Applies a size change on the layer with values that SizeChangeRunnable gathered, resizing the
 * overlap and the image editor, and then completes the callback.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.OverlapInfo;

class SizeChangeApplyRunnable implements Runnable {
    final SizeChangeRunnable parent;
    final OverlapInfo info;
    final String title;
    final String duration;

    SizeChangeApplyRunnable(SizeChangeRunnable sizechangerunnable, OverlapInfo overlapinfo, String s,
                            String s1) {
        parent = sizechangerunnable;
        info = overlapinfo;
        // Title and duration are set only for audio elements. Otherwise they are null.
        title = s;
        duration = s1;
    }

    @Override
    public void run() {
        try {
            // The context is checked again because it may have been cleared since the values were
            // gathered. The callback still runs in that case.
            if (parent.layer._context != null) {
                parent.layer.sizeChangeOverlap(parent.touchX, parent.touchY, info, title, duration);
                parent.layer.sizeChangeImageEditor(parent.touchX, parent.touchY);
            }
            if (parent.callback != null)
                parent.callback.onComplete();
        } catch (Exception exception) {
            // If the resize throws, the callback is not called.
            exception.printStackTrace();
        }
    }
}
