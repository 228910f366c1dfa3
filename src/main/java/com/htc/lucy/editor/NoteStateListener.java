/*
 * Reacts to a result from the note's storage and reports lifecycle events to the editor's
 * listener. The string itself is ignored.
 */
package com.htc.lucy.editor;

import com.htc.lucy.util.StringListener;

class NoteStateListener implements StringListener {
    final EditorBase editor;

    NoteStateListener(EditorBase editor) {
        this.editor = editor;
    }

    @Override
    public void onResult(String string) {
        // A pending save is closed only when the auto-saver has no running tasks. If tasks are
        // still running, pendingSave stays set for a later result.
        if (editor.pendingSave && !editor.autoSaver.hasRunningTasks()) {
            editor.pendingSave = false;
            if (editor.listener != null)
                editor.listener.onValue("DatabaseClosed", null);
        }
        // Both events can fire on one call, and DatabaseClosed comes first.
        if (editor.saving) {
            editor.saving = false;
            if (editor.listener != null)
                editor.listener.onValue("NoteSaved", null);
        }
    }
}
