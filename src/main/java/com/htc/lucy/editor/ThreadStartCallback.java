/*
 * When the task it waits on completes, starts a new thread running ApplyShapeTask. This callback
 * is passed to that task and carries the block, clip rectangle, scale, image URL and start time.
 * No thread starts if the layer's context has already been cleared.
 */
package com.htc.lucy.editor;

import android.graphics.Rect;

import com.htc.doc.layoutEngine.api.MediaBlock;

import java.net.URL;

class ThreadStartCallback implements TaskCallback {

    final OverlapLayer layer;
    final MediaBlock layoutElement;
    final Rect clipRect;
    final float scale;
    final URL imageUrl;
    final long startTime;

    ThreadStartCallback(OverlapLayer layer_, MediaBlock layoutElement_, Rect clipRect_, float scale_, URL imageUrl_, long startTime_) {
        layer = layer_;
        layoutElement = layoutElement_;
        clipRect = clipRect_;
        scale = scale_;
        imageUrl = imageUrl_;
        startTime = startTime_;
    }

    @Override
    public void onComplete() {
        synchronized (OverlapLayer.mLock) {
            if (layer._context != null) {
                // The check and the start happen under OverlapLayer.mLock, the same lock that
                // ShapeLayoutRunnable and ExitCallback hold.
                new Thread(new ApplyShapeTask(this)).start();
            }
        }
    }
}
