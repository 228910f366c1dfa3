/*
 * Runs a document hit test away from the layer, then posts the result back as a
 * HitTestResultRunnable. It carries the long-press coordinates, the host view, its saved state,
 * and a copy of the original event that can be replayed later.
 */
package com.htc.lucy.editor;

import android.view.MotionEvent;

class HitTestRunnable2 implements Runnable {
    final OverlapGestureListener listener;
    /**
     * Document coordinates: screen position plus scroll, divided by the view's scale.
     */
    final int hitX;
    final int hitY;
    final MotionEvent downEvent;
    final WebViewState overlay;
    final EditorWebView hostView;
    /**
     * Keeps the action of the original long press, because it was copied before the cancel action
     * was set, so it can be replayed on the host view.
     */
    final MotionEvent copyEvent;

    HitTestRunnable2(OverlapGestureListener listener, int hitX, int hitY,
                     MotionEvent downEvent, WebViewState overlay, EditorWebView hostView,
                     MotionEvent copyEvent) {
        this.listener = listener;
        this.hitX = hitX;
        this.hitY = hitY;
        this.downEvent = downEvent;
        this.overlay = overlay;
        this.hostView = hostView;
        this.copyEvent = copyEvent;
    }

    @Override
    public void run() {
        // When an element is being edited its id goes to the hit test. Otherwise null is passed.
        String elementId = null;
        if (listener.layer._context != null)
            elementId = listener.layer._context.element.id();
        com.htc.doc.layoutEngine.api.HitResult hitresult = listener.layer.documentHitTest(hitX, hitY, elementId);
        HitTestResultRunnable hittestresultrunnable = new HitTestResultRunnable(this, hitresult);
        // Posting hands the result back through the layer instead of acting on it from this
        // thread.
        listener.layer.post(hittestresultrunnable);
    }
}
