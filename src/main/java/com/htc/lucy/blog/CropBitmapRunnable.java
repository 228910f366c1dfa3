package com.htc.lucy.blog;

/**
 * Crops the screenshot only while one of the portrait and landscape crops is still missing.
 */
class CropBitmapRunnable implements Runnable
{
    CropBitmapRunnable(ScreenshotTask task, boolean failed)
    {
        this.owner=task;
        force=failed;
    }
    final ScreenshotTask owner;
    final boolean force;

    @Override
    public void run()
    {
        // only crop when one of the orientations is still missing
        if(owner.activity.mCropBitmap_P != null && owner.activity.mCropBitmap_L != null)
        {
            return;
        }
        
        // The failure flag is passed on as the force argument.
        owner.activity.cropBitmap(force);
    }

}
