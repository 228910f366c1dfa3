package com.htc.lucy.blog;

import com.htc.lucy.R;
import com.htc.lucy.publisher.CheckResult;
import com.htc.lucy.publisher.DrivePublisher;
import com.htc.lucy.publisher.PreprocessStatus;
import com.htc.lucy.util.Logger2;

/**
 * Checks on a worker thread that the Google account may use Drive, then asks for the permission,
 * reports the failure, or moves on to the next page.
 */
class GoogleApiTask implements Runnable
{
    GoogleApiTask(PublishMainActivity activity, String account)
    {
        this.activity = activity;
        this.account = account;
    }
    final PublishMainActivity activity;
    final String account;

    @Override
    public void run()
    {
        CheckResult result = DrivePublisher.checkPermission(activity, account);
        if (result.status == PreprocessStatus.NeedRequestPermission)
        {
            activity.runOnUiThread(new AuthRecoveryRunnable(this, result));
        }
        else if (result.status == PreprocessStatus.Fail)
        {
            Logger2.logError("Lucy", "fail to check google drive permission");
            activity.showExportErrorDialog(R.string.export_signin_failed);
        }
        else
        {
            activity.runOnUiThread(new NextPageRunnable(this));
        }
    }
}
