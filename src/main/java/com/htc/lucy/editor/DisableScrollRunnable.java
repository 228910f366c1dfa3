/*
 * Lifts the editor view's scroll-to lock by passing false to setDisableScrollTo.
 */
package com.htc.lucy.editor;

class DisableScrollRunnable implements Runnable {
    final LandingActivity activity;

    DisableScrollRunnable(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mEditorView.setDisableScrollTo(false);
    }
}
