/*
 * Deferred request to create a note from the picker. The stored index is reduced by one, so index
 * 1 becomes picker position 0; the callback is passed through unchanged.
 */
package com.htc.lucy.editor;

/**
 * Create new note
 */
class NewNoteRunnable implements Runnable {
	final LandingActivity activity;
	final int index;
	final ToggleListener callback;

    NewNoteRunnable(
    		final LandingActivity activity
            , final int index
            , final ToggleListener callback) {
        this.activity = activity;
        this.index = index;
        this.callback = callback;
    }

    @Override
    public void run() {
        activity.tryToNewNoteFromPicker(index - 1, callback);
    }

}
