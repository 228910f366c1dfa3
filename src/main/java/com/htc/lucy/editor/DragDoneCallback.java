package com.htc.lucy.editor;

/**
 * Callback for drag end.
 *
 */
class DragDoneCallback implements TaskCallback {
    /**
     * place holder.
     */
    final CameraView owner;
    
    /**
     * completion callback.
     */
    final Runnable continuation;
    
    /**
     * constructor.
     * @param instance - parent context.
     * @param runnable - completion callback
     */
    DragDoneCallback(CameraView instance, Runnable runnable) {
        owner = instance;
        continuation = runnable;
    }
    
    @Override
    public void onComplete() {
        // Ends the element's drag before running the continuation. With no state or element, only
        // the continuation runs.
        if (owner.dragState != null && owner.dragState.currentElement != null) {
            owner.dragState.currentElement.dragEnd();
        }
        continuation.run();
    }
}
