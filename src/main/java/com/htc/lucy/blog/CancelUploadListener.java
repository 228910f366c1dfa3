package com.htc.lucy.blog;

import android.content.DialogInterface;

/**
 * The user chose to cancel the upload: the service aborts the task and the page closes.
 */
class CancelUploadListener implements DialogInterface.OnClickListener
{
    CancelUploadListener(PublishActivity activity)
    {
        this.activity = activity;
    }
    final PublishActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.callServiceAbortTask();
        activity.finish();
    }
}
