/*
 * Finishes the exit started by ConfirmExitClickListener. Under the shared layer lock it marks the
 * context clean and committed and finishes the layer, unless the context was cleared first.
 */
package com.htc.lucy.editor;

class ExitCallback implements TaskCallback {
    
    final ConfirmExitClickListener owner;
    
    ExitCallback(ConfirmExitClickListener owner_) {
        owner = owner_;
    }

    @Override
    public void onComplete() {
        synchronized (OverlapLayer.mLock) {
            if (owner.layer._context != null) {
                owner.layer._context.dirty = false;
                owner.layer._context.committed = true;
                owner.layer.finish(false);
            }
        }
    }

}
