/*
 * Starts exporting the editor's current note when a value arrives. Each call builds a new
 * NoteShareController, stores it in editor.exporter, attaches it to the web view and registers the
 * finish and cancel listeners, then exports the one note id into the export directory.
 */
package com.htc.lucy.editor;

import java.io.File;

import com.htc.lucy.datamodel.ResourceManager;
import com.htc.lucy.exporter.NoteShareController;
import com.htc.lucy.util.ValueListener;

class ExportStartListener implements ValueListener {
    final EditorBase editor;
    final boolean exportFlag;

    ExportStartListener(EditorBase editor, boolean exportFlag) {
        this.editor = editor;
        this.exportFlag = exportFlag;
    }

    @Override
    public void onValue(String key, Object value) {
        File file = new File(ResourceManager.getExportDir());
        // This replaces any earlier exporter, so ExportProgressListener later works with this new
        // one.
        editor.exporter = new NoteShareController(editor.context, editor.dataModel);
        editor.exporter.attachContainer(editor.webView);
        editor.exporter.setCompletionListener(new ExportProgressListener(this));
        editor.exporter.setCallback(new ExportFinishListener(this));
        // The export covers only the note that is open now.
        int[] contentIds = new int[1];
        contentIds[0] = editor.currentNote.getId();
        // Both listeners are registered before the export starts, so its callbacks are in place.
        editor.exporter.startExport(exportFlag, contentIds, file);
    }
}
