/*
 * Background job that decodes one image for one view, then caches the bitmap and shows it only if
 * the view still belongs to this task. The view is held weakly, so a pending task does not keep it
 * alive. The task removes itself from the loader's list when it finishes or is cancelled.
 */
package com.htc.lucy.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.htc.lib1.cc.widget.HtcListItemTileImage;
import com.htc.lucy.util.ImageLoadInfo;

import java.lang.ref.WeakReference;

class LoadTask extends AsyncTask<ImageLoadInfo, Void, Bitmap> {
    private final WeakReference<View> viewRef;
    final BitmapLoader loader;
    /**
     * Path being decoded. It stays null until doInBackground starts, so shouldReload treats a task
     * that is not yet running as one for a different image and cancels it.
     */
    String key;
    public LoadTask(BitmapLoader loader, View imageview) {
        super();
        this.loader = loader;
        viewRef = new WeakReference<View>(imageview);
    }

    // Decode image in background.
    @Override
    protected Bitmap doInBackground(ImageLoadInfo... info) {
        try {
            // Sleeps for loader.delayMillis; an interrupt from cancel(true) just ends the sleep
            // early.
            Thread.sleep(loader.delayMillis);
        } catch (Exception e) {

        }
        key = info[0].getPath();
        Bitmap bitmap = loader.decodeBitmap(info[0].getPath(), info[0].getWidth(), info[0].getHeight(),
                info[0].getOptions());
        return bitmap;
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        deliverResult(bitmap);
    }

    @Override
    protected void onCancelled() {
        if (loader.tasks != null) {
            loader.tasks.remove(this);
        }
        super.onCancelled();
    }

    protected void deliverResult(Bitmap bitmap)
    {
        // A cancelled task neither caches nor shows its result.
        if (this.isCancelled()) {
            return;
        }
        // The bitmap is cached even when the view is gone or now shows another request.
        if (bitmap != null && loader.memoryCache != null) {
            synchronized (loader.memoryCache) {
                loader.memoryCache.put(key, bitmap);
            }
        }

        if (viewRef != null)
        {
            View v = viewRef.get();
            // Skips views that now show another request, such as reused list rows; a null result
            // clears the image.
            if (this == BitmapLoader.getTaskForView(v) && v != null)
            {
                if (v instanceof ImageView) {
                    ImageView iv = (ImageView)v;
                    if (bitmap != null) {
                        iv.setImageDrawable(new BitmapDrawable(iv.getContext().getResources(),bitmap));
                    } else {
                        iv.setImageDrawable(null);
                    }
                } else if (v instanceof HtcListItemTileImage) {
                    HtcListItemTileImage iv = (HtcListItemTileImage)v;
                    if (bitmap != null) {
                        iv.setTileImageBitmap(bitmap);
                    } else {
                        iv.setTileImageBitmap(null);
                    }
                }
            }
        }
        if (loader.tasks != null) {
            loader.tasks.remove(this);
        }
    }

}
