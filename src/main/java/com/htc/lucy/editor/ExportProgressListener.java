/*
 * Listens to an export and calls beginRendering on the editor's exporter once the export is
 * finished.
 */
package com.htc.lucy.editor;

import java.io.File;

import com.htc.lucy.exporter.ExportListener2;

class ExportProgressListener implements ExportListener2 {
    final ExportStartListener starter;

    ExportProgressListener(ExportStartListener starter) {
        this.starter = starter;
    }

    @Override
    public void onPageExported(File file, int i, int j) {
    }

    @Override
    public void onExportFinished() {
        // Reads editor.exporter when the export ends, so it reaches whichever controller that
        // field holds at that moment.
        starter.editor.exporter.beginRendering();
    }
}
