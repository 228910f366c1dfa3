/*
 * Dialog button listener for the choice to keep publishing. It logs the choice and closes the
 * PublishActivity without sending anything to the service, so the running task goes on.
 */
package com.htc.lucy.blog;

import android.content.DialogInterface;

import com.htc.lucy.util.Logger2;

class ContinuePublishListener implements DialogInterface.OnClickListener
{
    ContinuePublishListener(PublishActivity activity)
    {
        this.activity=activity;

    }
    final PublishActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        //continue to publish
        Logger2.logInfo(PublishActivity.TAG, "User want to continue publish article");
        activity.finish();
    }
}
