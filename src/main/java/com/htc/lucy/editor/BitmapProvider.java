/*
 * Supplies bitmaps by key from the activity helper's cache, and returns null whenever the helper
 * is absent.
 */
package com.htc.lucy.editor;

import android.graphics.Bitmap;

class BitmapProvider implements BitmapLoader {
    final LandingActivity activity;

    BitmapProvider(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public Bitmap loadBitmap(String s) {
        if (activity.mHelper != null) {
            return activity.mHelper.getCachedBitmap(s);
        } else {
            return null;
        }
    }
}
