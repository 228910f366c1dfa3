/*
 * Background writer used by ShapeImageUrlProvider: saves one bitmap to its path, drops that path's
 * cache entry, and if the cache is then empty posts completion to the UI thread.
 */
package com.htc.lucy.editor;

import android.graphics.Bitmap;

class ShapeSaveImageRunnable implements Runnable {

    final ShapeImageUrlProvider parent;
    final Bitmap bitmap;
    final String path;
    final Bitmap.CompressFormat format;
    boolean hasTitle = false;
    String title = null;
    
    public ShapeSaveImageRunnable(ShapeImageUrlProvider parent, boolean hasTitle, String title, Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        this.parent = parent;
        this.bitmap = bitmap;
        this.path = path;
        this.format = format;
        this.hasTitle = hasTitle;
        this.title = title;
    }
    
    @Override
    public void run() {
        // The cache entry is removed only after saveFile returns, so the in-memory image stays
        // available during the write.
        this.parent.activity.saveFile(bitmap, path, format);

        if (this.parent.activity.mHelper != null)
            this.parent.activity.mHelper.removeCacheEntry("file://" + path);

        // Several saves may overlap; each thread that sees an empty cache after its own removal
        // posts completion.
        if (this.parent.activity.mHelper != null && this.parent.activity.mHelper.getCacheSize() <= 0) {
            this.parent.activity.runOnUiThread(new ShapeSaveCompletionRunnable(this));
        }        
    }
    
}
