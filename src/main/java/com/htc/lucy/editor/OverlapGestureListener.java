package com.htc.lucy.editor;

import android.view.GestureDetector;
import android.view.MotionEvent;

class OverlapGestureListener extends GestureDetector.SimpleOnGestureListener {

    final OverlapLayer layer;

    OverlapGestureListener(OverlapLayer overlaplayer) {
        layer = overlaplayer;
    }

    /**
     * Always returns false, so the event is never consumed here.
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent motionevent) {
        if (layer._document != null) {
            // Feed a cancel event so the detector drops the double tap.
            MotionEvent motionevent1 = MotionEvent.obtain(motionevent);
            motionevent1.setAction(3);
            layer._gestureDetector.onTouchEvent(motionevent1);
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionevent) {
        if (layer._document != null) {
            if (layer._plugInEditCallback != null && layer._plugInEditCallback.isActive())
                layer._plugInEditCallback.onTouchMove(motionevent.getX(), motionevent.getY());
            // This covers the case where no element is being edited or a float is starting.
            if (layer._context == null || layer.mIsStartingFloat) {
                // A tap shortly after the context was released is cancelled on the host view.
                if (System.nanoTime()
                        - layer._contextReleaseTime <= 0x11e1a300L) {
                    EditorWebView editorwebview = (EditorWebView) layer._document.getHostView();
                    MotionEvent motionevent1 = MotionEvent.obtain(motionevent);
                    motionevent1.setAction(3);
                    editorwebview.onTouchEvent(motionevent1);
                }
            } else {
                EditorWebView editorwebview1 = (EditorWebView) layer._document.getHostView();
                float scale = editorwebview1.getCurrentScale();
                int i = (int) (((float) editorwebview1.getScrollX() + motionevent.getX()) / scale);
                int j = (int) (((float) editorwebview1.getScrollY() + motionevent.getY()) / scale);
                layer._context.element.id();
                // A tap outside the edited element ends editing. The order is adjusted only for
                // elements that were not scaled.
                if (layer.overlapHitTest(motionevent.getX(), motionevent.getY()) == OverlapHit.NotHit) {
                    if (!layer._context.scaled)
                        layer._context.element.adjustOrder();
                    layer.finish(false);
                }
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionevent) {
        if (layer._document != null && layer._document.getHostView() != null) {
            EditorWebView editorwebview = (EditorWebView) layer._document.getHostView();
            // Nothing happens if the host view cannot be snapshotted.
            WebViewState viewwrapper = WebViewState.snapshot(editorwebview);
            if (viewwrapper != null) {
                viewwrapper.flags = editorwebview.getContentHeight();
                float scale = editorwebview.getCurrentScale();
                // These are content coordinates. For example, scrollX 200, touch x 100 and scale 2
                // give 150.
                int i = (int) (((float) editorwebview.getScrollX() + motionevent.getX()) / scale);
                int j = (int) (((float) editorwebview.getScrollY() + motionevent.getY()) / scale);
                // The first copy becomes a cancel that stops the host view's own long press. The
                // second keeps the original event for replay if the hit goes unhandled.
                MotionEvent motionevent1 = MotionEvent.obtain(motionevent);
                MotionEvent motionevent2 = MotionEvent.obtain(motionevent1);
                motionevent1.setAction(3);
                // The cancel is skipped while a plug-in editor is editing. The hit test then runs
                // on a new thread.
                if (layer._plugInEditCallback == null || !layer._plugInEditCallback.isActive())
                    editorwebview.onTouchEvent(motionevent1);
                (new Thread(
                        new HitTestRunnable2(this, i, j, motionevent, viewwrapper, editorwebview, motionevent2))).start();
            }
        }
    }
}
