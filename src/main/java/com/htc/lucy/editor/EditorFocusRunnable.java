/*
 * Requests focus for the activity's editor view when run; mEditorView must be non-null by then.
 */
package com.htc.lucy.editor;

class EditorFocusRunnable implements Runnable {

    final LandingActivity activity;
    
    EditorFocusRunnable(LandingActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        this.activity.mEditorView.requestFocus();
    }
    
}
