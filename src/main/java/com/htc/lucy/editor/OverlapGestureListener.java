/*
 * Handles gestures on the overlap layer. Double taps are cancelled through the gesture detector. A
 * single tap either cancels the host view's touch soon after a context is released, or finishes
 * the current edit when the tap lands outside the overlap. A long press cancels the host view's
 * touch, saves its state, and starts a background hit test (HitTestRunnable2), whose result
 * HitTestResultRunnable takes up on the layer. Every handler returns false or nothing, so none of
 * them claims the gesture.
 */
package com.htc.lucy.editor;

import android.view.GestureDetector;
import android.view.MotionEvent;

class OverlapGestureListener extends GestureDetector.SimpleOnGestureListener {

    final OverlapLayer layer;

    OverlapGestureListener(OverlapLayer layer) {
        this.layer = layer;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        if (layer._document != null) {
            // Feed a cancel event so the detector drops the double tap.
            MotionEvent cancelEvent = MotionEvent.obtain(event);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
            layer._gestureDetector.onTouchEvent(cancelEvent);
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (layer._document != null) {
            if (layer._plugInEditCallback != null && layer._plugInEditCallback.isActive())
                layer._plugInEditCallback.onTouchMove(event.getX(), event.getY());
            if (layer._context == null || layer.mIsStartingFloat) {
                // A tap shortly after the context was released is cancelled on the host view.
                if (System.nanoTime()
                        - layer._contextReleaseTime <= 0x11e1a300L) {
                    EditorWebView hostView = (EditorWebView) layer._document.getHostView();
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    hostView.onTouchEvent(cancelEvent);
                }
            } else {
                EditorWebView hostView = (EditorWebView) layer._document.getHostView();
                float scale = hostView.getCurrentScale();
                int i = (int) (((float) hostView.getScrollX() + event.getX()) / scale);
                int j = (int) (((float) hostView.getScrollY() + event.getY()) / scale);
                layer._context.element.id();
                // A tap outside the overlap ends the edit, and adjustOrder runs first only when
                // the element was not scaled.
                if (layer.overlapHitTest(event.getX(), event.getY()) == OverlapHit.NotHit) {
                    if (!layer._context.scaled)
                        layer._context.element.adjustOrder();
                    layer.finish(false);
                }
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        if (layer._document != null && layer._document.getHostView() != null) {
            EditorWebView hostView = (EditorWebView) layer._document.getHostView();
            // A null snapshot skips the long press entirely.
            WebViewState state = WebViewState.snapshot(hostView);
            if (state != null) {
                // The flags field of the snapshot is used to carry the content height.
                state.flags = hostView.getContentHeight();
                float scale = hostView.getCurrentScale();
                // For example, scrollX 100, touch x 50 and scale 2 give a document x of 75.
                int i = (int) (((float) hostView.getScrollX() + event.getX()) / scale);
                int j = (int) (((float) hostView.getScrollY() + event.getY()) / scale);
                MotionEvent cancelEvent = MotionEvent.obtain(event);
                // The copy is taken before the action changes, so it keeps the original action for
                // later replay by TouchForwardCallback or TextSelectCallback.
                MotionEvent copyEvent = MotionEvent.obtain(cancelEvent);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                // An active plug-in edit keeps the touch stream, so the host view is not
                // cancelled.
                if (layer._plugInEditCallback == null || !layer._plugInEditCallback.isActive())
                    hostView.onTouchEvent(cancelEvent);
                (new Thread(
                        new HitTestRunnable2(this, i, j, event, state, hostView, copyEvent))).start();
            }
        }
    }
}
