/*
 * Completes a SizeChangeRunnable's callback when there is no context or element to resize.
 */
package com.htc.lucy.editor;

class NotifyCallbackRunnable implements Runnable {
    final SizeChangeRunnable parent;

    NotifyCallbackRunnable(SizeChangeRunnable sizechangerunnable) {
        parent = sizechangerunnable;
    }

    @Override
    public void run() {
        // A null callback is skipped.
        if (parent.callback != null)
            parent.callback.onComplete();
    }
}
