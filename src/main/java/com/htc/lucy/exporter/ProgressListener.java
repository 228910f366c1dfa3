/*
 * Receives export progress per page, the final item list with its page count, or an error.
 */
package com.htc.lucy.exporter;

import java.util.List;

public interface ProgressListener {
    void onProgress(int pageIndex);
    void onFinished(List<ExportItem> items, int pageCount);
    void onError(Exception ex);
}
