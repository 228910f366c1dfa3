/*
 * Starts an HTML export of a Document2 and reports any thrown exception to the exporter as an
 * error.
 */
package com.htc.lucy.exporter;

import com.htc.doc.layoutEngine.api.Document2;

class HtmlExportRunnable implements Runnable {
    final HtmlExporter exporter;
    final Document2 document;

    HtmlExportRunnable(HtmlExporter exporter, Document2 document) {
        this.exporter = exporter;
        this.document = document;
    }

    @Override
    public void run() {
        try {
            // The runnable's own hashCode is the token given both to the callback and to
            // exportHtml, so the callback can recognise its own reply.
            int code = this.hashCode();
            document.exportHtml(
                    new HtmlExportCallback(this, code),
                    "file:///android_asset/layoutEngine",
                    code);
        } catch (Exception ex) {
            ex.printStackTrace();
            exporter.notifyError(ex);
        }
    }
}
