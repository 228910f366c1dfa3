/*
 * Loads a Bitmap for a URL given as a string.
 */
package com.htc.lucy.editor;

import android.graphics.Bitmap;

public interface BitmapLoader {
    Bitmap loadBitmap(String url);
}
