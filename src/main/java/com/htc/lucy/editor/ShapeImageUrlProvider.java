/*
 * Turns a shape bitmap into a file URL for the editor: it allocates a PNG path for transparent
 * images and a JPEG path otherwise, caches the bitmap under that URL, starts a background save
 * through ShapeSaveImageRunnable and returns the URL without waiting for the write.
 */
package com.htc.lucy.editor;

import android.graphics.Bitmap;
import android.util.Log;

import com.htc.lucy.util.AppConfig;

import java.net.MalformedURLException;
import java.net.URL;

class ShapeImageUrlProvider implements BitmapUploader {

    final LandingActivity activity;
    
    ShapeImageUrlProvider(LandingActivity activity) {
        this.activity = activity;
    }

    /**
     * The title text is read on the calling thread before the save thread starts.
     */
    private void saveImageAsync(final Bitmap bm, final String path, final Bitmap.CompressFormat compressFormat, final boolean isCameraAlbum) {
        new Thread(new ShapeSaveImageRunnable(this, this.activity.mTitleView.getText().toString().isEmpty(), this.activity.mTitleView.getText().toString(), bm, path, compressFormat)).start();
    }

    @Override
    public URL upload(Bitmap src, boolean isTransparent) {            	
        // The current note must be non-null here.
        final com.htc.lucy.datamodel.Note note = this.activity.mBase.getCurrentNote();
        final String localPath;
        if (isTransparent)
            localPath = note.allocateResource("png");
        else
            localPath = note.allocateResource("jpg");

        // The second argument is the inverse of isTransparent, so it is true for a JPEG image.
        final EditorImage img = new EditorImage(src, !isTransparent);
        this.activity.mHelper.putCacheEntry("file://" + localPath, img);

        URL url = null;
        try {
            saveImageAsync(src, localPath, isTransparent? Bitmap.CompressFormat.PNG: Bitmap.CompressFormat.JPEG, true);
            url = new URL("file://" + localPath);
        } catch (MalformedURLException e) {
            if (AppConfig.debugMode)
                Log.i("Lucy", "onApplyShape failed to create URL object of file://" + localPath);
        }

        return url;		
    }
    
}
