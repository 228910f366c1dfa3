/*
 * One queued step of an HtmlExporter: each run() advances it by calling processNext once.
 */
package com.htc.lucy.exporter;

class ExportRunnable implements Runnable {
    final HtmlExporter exporter;

    ExportRunnable(HtmlExporter exporter) {
        this.exporter = exporter;
    }

    @Override
    public void run() {
        this.exporter.processNext();
    }
}
