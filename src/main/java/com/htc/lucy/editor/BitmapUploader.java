/*
 * Uploads a bitmap, flagged as free-draw or not, and returns its URL.
 */
package com.htc.lucy.editor;

import android.graphics.Bitmap;

import java.net.URL;

public interface BitmapUploader {
    URL upload(Bitmap bitmap, boolean freeDraw);
}
