/*
 * Runs on a background thread and passes the captured Picture and the exporter's WebView to
 * renderPreview.
 */
package com.htc.lucy.exporter;

import android.graphics.Picture;

class PictureRenderRunnable implements Runnable {
    final PictureCaptureRunnable capture;
    final Picture picture;

    PictureRenderRunnable(PictureCaptureRunnable capture, Picture picture) {
        this.capture = capture;
        this.picture = picture;
    }

    @Override
    public void run() {
        this.capture.exporter.renderPreview(this.capture.exporter.webView, this.picture);
    }
}
