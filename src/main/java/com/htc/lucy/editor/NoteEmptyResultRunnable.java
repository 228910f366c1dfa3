/*
 * Acts on the emptiness result: an empty, unmodified note is kept by reporting false to
 * templateCallback; otherwise a new note is created and the editor reset for it.
 */
package com.htc.lucy.editor;

class NoteEmptyResultRunnable implements Runnable {

    final NoteEmptyCheckRunnable parent;
    final boolean noteEmpty;
    
    NoteEmptyResultRunnable(NoteEmptyCheckRunnable parent, boolean noteEmpty) {
        this.parent = parent;
        this.noteEmpty = noteEmpty;
    }
    
    @Override
    public void run() {
        // Without a templateCallback a new note is created even when the current one is empty.
        if (this.noteEmpty && !this.parent.activity.mBase.isModified() && this.parent.templateCallback != null) {
            this.parent.templateCallback.onResult(false);
        } else {
            this.parent.activity.mBase.createNote();
            final com.htc.lucy.datamodel.Note note = this.parent.activity.mBase.getCurrentNote();
            // If createNote leaves no current note, the activity finishes and doneRunnable never
            // runs.
            if (note != null) {
                if (this.parent.activity.mEditorView != null) {
                    this.parent.activity.mEditorView.scrollTo(0, 0);
                }
                this.parent.activity.mIsTitleEmpty = true;
                this.parent.activity.mPenPanel.clearPanel();
                this.parent.activity.setNoteTitle(null);
                this.parent.doneRunnable.run();
            } else {
                this.parent.activity.finish();
            }
        }
    }
    
}
