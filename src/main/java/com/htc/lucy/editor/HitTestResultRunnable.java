/*
 * Takes a hit-test result on the layer and starts editing at the long-press point. It forwards the
 * touch to the host view through a callback when the edit does not handle it.
 */
package com.htc.lucy.editor;

class HitTestResultRunnable implements Runnable {
    final HitTestRunnable2 parent;
    final com.htc.doc.layoutEngine.api.HitResult hitResult;

    HitTestResultRunnable(HitTestRunnable2 parent,
                          com.htc.doc.layoutEngine.api.HitResult hitResult) {
        this.parent = parent;
        this.hitResult = hitResult;
    }

    @Override
    public void run() {
        // With an active context, action happens only if something was hit and the press falls
        // outside the overlap. In every other case the long press is ignored.
        if (parent.listener.layer._context != null) {
            if (hitResult != null && parent.listener.layer
                    .overlapHitTest(parent.downEvent.getX(), parent.downEvent.getY()) ==
                    OverlapHit.NotHit) {
                // This is always true here, because the outer condition already needs hitResult to
                // be non-null.
                boolean hasHit = hitResult != null;
                // An element that has not been scaled gets adjustOrder before the current edit is
                // finished.
                if (!parent.listener.layer._context.scaled)
                    parent.listener.layer._context.element.adjustOrder();
                parent.listener.layer.finish(hasHit);
                parent.listener.layer
                        .startImp(hitResult, parent.hitX, parent.hitY, true, hasHit, parent.overlay,
                                  new TouchForwardCallback(this));
            }
        } else if (parent.listener.layer._plugInEditCallback == null || !parent.listener.layer
                ._plugInEditCallback.isActive() || !parent.listener.layer._plugInEditCallback
                .onTouchDown(parent.downEvent.getX(), parent.downEvent.getY()))
            parent.listener.layer
                    .startImp(hitResult, parent.hitX, parent.hitY, true, false, parent.overlay,
                              new TextSelectCallback(this));
    }
}
