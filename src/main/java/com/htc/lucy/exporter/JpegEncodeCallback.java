/*
 * Handles the JPEG encoder's progress for one ExportItem. On success it points the item at the
 * encoded file, notifies the exporter and moves it on to the next step. Cancellation stops the
 * encoder, and failures go to notifyFailure.
 */
package com.htc.lucy.exporter;

import android.util.Log;

import com.htc.lucy.transcode.SequenceCallback;
import com.htc.lucy.util.NoteUtils;

class JpegEncodeCallback implements SequenceCallback {
    final HtmlExporter exporter;
    final ExportItem item;

    JpegEncodeCallback(HtmlExporter exporter, ExportItem item) {
        this.exporter = exporter;
        this.item = item;
    }

    @Override
    public void onFileReady(String path) {
        Log.i("Lucy", "onJpegEncodeComplete: " + path);
        item.path = path;
        item.encoded = true;
        // fileName is recomputed because the item's path now names the encoded JPEG.
        item.fileName = NoteUtils.getMimeType(path);
        exporter.notifyItemReady(item);
        exporter.processNext();
    }

    @Override
    public boolean shouldContinue(int remaining) {
        return !exporter.canceled;
    }

    @Override
    public void onFailure(Exception ex) {
        if(ex != null) {
            ex.printStackTrace();
        }
        exporter.notifyFailure(ex);
    }

}
