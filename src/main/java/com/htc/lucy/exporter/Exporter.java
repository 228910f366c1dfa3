/*
 * Contract for an exporter: progress listener, exporting a list of items, cancellation, and the
 * format name.
 */
package com.htc.lucy.exporter;

import java.util.List;

public interface Exporter {
    void setListener(ProgressListener listener);
    void export(List<ExportItem> items, ExportListener listener);
    void cancel();
    boolean isCancelled();
    String getFormat();
}
