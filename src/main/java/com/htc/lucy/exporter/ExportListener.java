/*
 * Receives export results: one call per item, then either completion or an error.
 */
package com.htc.lucy.exporter;

public interface ExportListener {
    void onItemExported(ExportItem item);
    void onComplete();
    void onError(Exception ex);
}
