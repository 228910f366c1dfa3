/*
 * Pairs a bitmap with a bounds rectangle and a sample size; releaseBitmap clears only the bitmap
 * reference, so the bounds stay readable.
 */
package com.htc.lucy.pen;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class CachedBitmap {
    Bitmap bitmap = null;
    Rect bounds = null;
    private int sampleSize = 1;
    
    public CachedBitmap(Bitmap aBitmap, Rect aBounds, int aSampleSize) {
        bitmap = aBitmap;
        bounds = aBounds;
        sampleSize = aSampleSize;
    }
    
    public Bitmap getBitmap() {
        return bitmap;
    }
    
    public Rect getBounds() {
        return bounds;
    }
    
    public void releaseBitmap() {
        bitmap = null;
    }
}
