/*
 * Receives the layout engine's HTML export result and forwards it to the exporter's collectFiles.
 * The hash ties each callback to the HtmlExportRunnable that started the export.
 */
package com.htc.lucy.exporter;

import org.json.JSONArray;
import org.json.JSONObject;

import com.htc.doc.layoutEngine.api.ExportCallback;

class HtmlExportCallback implements ExportCallback {
    final HtmlExportRunnable runnable;
    final int hash;

    HtmlExportCallback(HtmlExportRunnable runnable, int hash) {
        this.runnable = runnable;
        this.hash = hash;
    }

    @Override
    public void onExport(String html, int errCode, JSONObject theme, JSONArray images, JSONArray links, int returnHash) {
        // A result whose returnHash differs from the token passed to exportHtml is ignored
        // entirely. On cancel, an error with null is reported before the files are still
        // collected.
        if (this.hash == returnHash) {
            if (this.runnable.exporter.canceled) {
                this.runnable.exporter.notifyError(null);
            }
            this.runnable.exporter.collectFiles(html, errCode, theme, images, links);
        }
    }
}
