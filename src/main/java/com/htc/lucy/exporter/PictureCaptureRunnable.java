/*
 * Captures the exporter's WebView as a Picture on the calling thread, then renders it on a new
 * background thread.
 */
package com.htc.lucy.exporter;

import android.graphics.Picture;

class PictureCaptureRunnable implements Runnable {
    final HtmlExporter exporter;

    PictureCaptureRunnable(HtmlExporter exporter) {
        this.exporter = exporter;
    }

    @Override
    public void run() {

        Picture source = this.exporter.webView.capturePicture();
        new Thread(new PictureRenderRunnable(this, source)).start();
    }
}
