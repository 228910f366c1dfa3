/*
 * Waits on one article thumbnail download. On completion it stores the result, counts down the
 * shared latch and broadcasts a completion intent, adding the article title when there is one.
 * Cancellation only counts down the latch. Both paths count down, so a thread waiting on the latch
 * is released either way.
 */
package com.htc.lucy.publisher;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lucy.sync.DownloadListener;
import com.htc.lucy.sync.DownloadResult;
import com.htc.lucy.util.AppConfig;

import java.util.concurrent.CountDownLatch;

public class ThumbnailDownloadListener implements DownloadListener {

    private Context context;
    private CountDownLatch latch;
    private DownloadResult syncState;
    private final String title;

    public ThumbnailDownloadListener(Context _context, CountDownLatch _latch, String _title) {
        context = _context;
        latch = _latch;
        title = _title;
    }

    @Override
    public void onComplete(DownloadResult result) {
        // Synchronized on this listener, so storing the result and broadcasting do not interleave
        // with onCancel.
        synchronized (this) {
            syncState = result;
            Log.d("LucySyncPublish", "Downloaded one article thumbnail, state:"
                    + syncState.getStatus());
            if(AppConfig.debugMode) {
                Log.d("LucySyncPublish", "Downloaded one article thumbnail, title:" + title);
            }

            // The latch and the context may each be null; a null one is skipped.
            if (latch != null)
                latch.countDown();

            if (context != null) {
                Intent intent = new Intent(
                        "com.htc.lucy.ACTION_PUBLISH_THUMBNAIL_DOWNLOAD_COMPLETE");
                // A null or empty title leaves the extra out entirely.
                if (!TextUtils.isEmpty(title)) {
                    intent.putExtra("KEY_PUBLISH_TITLE", title);
                }
                context.sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onCancel() {
        synchronized (this) {
            if (latch != null) {
                latch.countDown();
            }
        }
    }
}
