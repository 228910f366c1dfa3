package com.htc.lucy.blog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.htc.lucy.util.Logger2;

/**
 * Decodes the note's first screenshot off the UI thread, then crops it on the UI thread.
 */
class ScreenshotTask implements Runnable
{
    ScreenshotTask(PublishMainActivity activity)
    {
        this.activity = activity;
    }
    final PublishMainActivity activity;

    @Override
    public void run()
    {
        String path = activity.getFirstScreenShot();
        if (activity.mBmp == null && !TextUtils.isEmpty(path))
        {
            Bitmap bmp = BitmapFactory.decodeFile(path);
            if (bmp == null)
            {
                Logger2.logError("Lucy", "[ScreenshotTask] cannot decode " + path);
            }
            activity.mBmp = bmp;
        }
        activity.runOnUiThread(new CropBitmapRunnable(this, true));
    }
}
