/*
 * Loads image files into ImageView or HtcListItemTileImage views, serving bitmaps from a two-level
 * cache when possible and otherwise decoding them on a LoadTask in the background. display checks
 * the cache and falls back to loadAsync, which puts an AsyncDrawable on the view so later calls
 * and the finished task can tell which request the view belongs to. Finished tasks put their
 * bitmap in memoryCache, whose evicted entries move to softCache. Both caches are emptied 30
 * seconds after the last display call. With a cache size of zero no caches exist, and decoding
 * skips downsampling.
 */
package com.htc.lucy.util.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.htc.lib1.cc.widget.HtcListItemTileImage;
import com.htc.lucy.util.ImageLoadInfo;
import com.htc.lucy.util.Logger2;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapLoader {
    /**
     * Second cache level holding bitmaps evicted from memoryCache, kept only while the runtime has
     * not reclaimed them; null when caching is off.
     */
    final ConcurrentHashMap<String, SoftReference<Bitmap>> softCache;
    /**
     * Access-ordered LRU map holding up to cacheSize bitmaps; getCachedBitmap and LoadTask lock on
     * the map itself when reading or writing it.
     */
    final HashMap<String, Bitmap> memoryCache;
    /**
     * Zero means caching is disabled; otherwise it is the LRU limit, and it also switches
     * decodeBitmap between downsampled and full-size decoding.
     */
    public int cacheSize;
    private final int maxTasks;
    /**
     * Tracks tasks so cancelAll can reach them; each task removes itself when it finishes or is
     * cancelled.
     */
    final ArrayList<LoadTask> tasks;
    /**
     * Milliseconds each task sleeps before decoding; 0 unless passed in or set.
     */
    long delayMillis = 0;
    /**
     * new Handler() binds to the Looper of the thread that builds this loader, so the loader must
     * be constructed on a thread that has one.
     */
    private final Handler handler;
    private final Runnable clearRunnable;

    public BitmapLoader() {
        this(0, 0);
    }

    public BitmapLoader(int cacheSize) {
        this(cacheSize, 0);
    }

    /**
     * Both caches start at half of cacheSize in capacity, but the LRU map still grows to the full
     * cacheSize before it evicts.
     */
    public BitmapLoader(int cacheSize, long delayTest) {
        maxTasks = 40;
        handler = new Handler();
        clearRunnable = new CacheClearRunnable(this);
        if (cacheSize > 0) {
            this.cacheSize = cacheSize;
            memoryCache = new LruBitmapMap(this, this.cacheSize / 2, 0.75f, true);
            softCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(this.cacheSize / 2);
        } else {
            this.cacheSize = 0;
            memoryCache = null;
            softCache = null;
        }
        delayMillis = delayTest;
        tasks = new ArrayList<LoadTask>(maxTasks);
    }

    public void setDelayMillis(long delayTest) {
        delayMillis = delayTest;
    }

    /**
     * Null info does nothing. On a cache hit the bitmap is set at once, and shouldReload is still
     * called so that a pending task for another image on this view is cancelled and cannot
     * overwrite it later.
     */
    public void display(final Resources resources, final ImageLoadInfo info, View view) {
        if (info != null) {
            scheduleClear();
            Bitmap bitmap = getCachedBitmap(info.getPath());
            if (bitmap != null) {
                shouldReload(info.getPath(), view);
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageBitmap(bitmap);
                } else if (view instanceof HtcListItemTileImage) {
                    ((HtcListItemTileImage) view).setTileImageBitmap(bitmap);
                }
            } else {
                loadAsync(resources, info, view);
            }
        }
    }

    private void loadAsync(Resources res, ImageLoadInfo info, View view) {
        // An empty path clears the view rather than starting a task.
        if (TextUtils.isEmpty(info.getPath())) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(null);
            } else if (view instanceof HtcListItemTileImage) {
                ((HtcListItemTileImage) view).setTileImageDrawable(null);
            }
            return;
        }
        // False when the view already waits on a task for this same path, so no second decode
        // starts.
        if (shouldReload(info.getPath(), view)) {
            LoadTask task = new LoadTask(this, view);
            if (tasks != null) {
                // Once 40 tasks are tracked, the oldest entry is removed from the list to make
                // room.
                if (tasks.size() < maxTasks) {
                    tasks.add(task);
                } else {
                    tasks.remove(0);
                    tasks.add(task);
                }
            }
            // The placeholder must be on the view before execute, because the finished task
            // delivers its bitmap only if getTaskForView still returns it.
            AsyncDrawable ad = new AsyncDrawable(res, task);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(ad);
            } else if (view instanceof HtcListItemTileImage) {
                ((HtcListItemTileImage) view).setTileImageDrawable(ad);
            }
            task.execute(info);
        }
    }

    public void clearCache() {
        if (memoryCache != null)
            memoryCache.clear();
        if (softCache != null)
            softCache.clear();
    }

    public void cancelAll()
    {
        // Cancels every tracked task, interrupting one that is sleeping, then empties the list.
        if (tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                LoadTask task = tasks.get(i);
                if (task != null) {
                    task.cancel(true);
                }
            }
            tasks.clear();
        }
    }

    // Clears the caches 30 seconds after the last display request.
    public void scheduleClear() {
        if (cacheSize != 0) {
            // Removing the pending clear first restarts the 30-second countdown on every call.
            handler.removeCallbacks(clearRunnable);
            handler.postDelayed(clearRunnable, 30000L);
        }
    }

    /**
     * Returns false only when the view's current task is for the same key. Any other task on the
     * view is cancelled, and the method also returns true when the view has no live task.
     */
    private static boolean shouldReload(String imagekey, View v)
    {
        LoadTask oldTask = getTaskForView(v);
        if (oldTask != null) {
            String bitmapKey = oldTask.key;
            if (!TextUtils.isEmpty(bitmapKey) && bitmapKey.equals(imagekey)) {
                return false;
            }
            else {
                oldTask.cancel(true);
            }
        }
        return true;
    }

    /**
     * Null for a null view, for other view types, for a drawable that is not an AsyncDrawable, or
     * for a task already garbage-collected.
     */
    static LoadTask getTaskForView(View v)  {
        if (v != null) {
            Drawable drawable = null;
            if (v instanceof ImageView) {
                drawable = ((ImageView) v).getDrawable();
            } else if (v instanceof HtcListItemTileImage) {
                drawable = ((HtcListItemTileImage) v).getTileImageDrawable();
            }
            if (drawable != null && drawable instanceof AsyncDrawable) {
                    AsyncDrawable async = (AsyncDrawable) drawable;
                    return async.getTask();
            }
        }
        return null;
    }

    /**
     * Looks in memoryCache first, then in softCache; null when caching is off or neither holds a
     * live bitmap.
     */
    private Bitmap getCachedBitmap(String key) {
        Bitmap bitmap = null;
        if (cacheSize == 0) {
            return null;
        }
        synchronized (memoryCache) {
            bitmap = memoryCache.get(key);
            if (bitmap != null) {
                // Removing and re-putting makes the entry the most recent in access order; because
                // the size is unchanged, no eviction is triggered.
                memoryCache.remove(key);
                memoryCache.put(key, bitmap);
                return bitmap;
            }
        }
        SoftReference<Bitmap> softRef = softCache.get(key);
        if (softRef != null) {
            bitmap = softRef.get();
            if (bitmap != null) {
                return bitmap;
            }
            // Drops an entry whose bitmap the runtime has reclaimed.
            softCache.remove(key);
        }
        return null;
    }

    /**
     * Picks the sample size from the shorter side's ratio, rounded. Example: a 4000x3000 image
     * with an 800x600 target is landscape, so the height ratio 3000/600 gives 5. A 1000x2000 image
     * with a 400x400 target uses the width ratio 1000/400 = 2.5, which rounds to 3. An image
     * within the target in both dimensions keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > targetHeight || width > targetWidth) {

            // Calculate ratios of height and width to requested height and width
            if (width > height) {
                final int heightRatio = Math.round((float) height / (float) targetHeight);
                inSampleSize = heightRatio;
            } else {
                final int widthRatio = Math.round((float) width / (float) targetWidth);
                inSampleSize = widthRatio;
            }
        }
        return inSampleSize;
    }

    protected Bitmap decodeBitmap(String path, int inWidth, int inHeight, BitmapFactory.Options options)
    {
        if (!TextUtils.isEmpty(path)) {
            if(cacheSize > 0) {
                // With caching on, a bounds-only pass reads the image size to pick inSampleSize;
                // with caching off the image is decoded at full size.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = calculateInSampleSize(options, inWidth, inHeight);
            } else {
                options.inSampleSize = 1;
            }
            options.inJustDecodeBounds = false;
            // RGB_565 stores two bytes per pixel, with no alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inMutable = true;
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap == null) {
                    // If the tuned decode yields nothing, it retries with default options.
                    bitmap = BitmapFactory.decodeFile(path);
                }
                if (cacheSize == 0) {
                    // With caching off, the decoded bitmap is stored in the caller's options as
                    // inBitmap so that a later decode with the same options can reuse its memory,
                    // which the inMutable setting above permits.
                    options.inBitmap = bitmap;
                }
                return bitmap;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
            } catch (Exception e) {
                Logger2.logError("Lucy", "decodeSampledBitmapFromPath decodeByteArray fail, path = " + path);
                e.printStackTrace();
            }
        }
        return null;
    }
}
