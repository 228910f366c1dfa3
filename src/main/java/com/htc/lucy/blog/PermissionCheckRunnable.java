/*
 * Runnable that asks the publisher for an auth token for the given account, passing a
 * PermissionCheckCallback that holds this runnable, so the callback can later reach the activity.
 */
package com.htc.lucy.blog;

import com.htc.lucy.publisher.ItemPublisher;

class PermissionCheckRunnable implements Runnable
{
    PermissionCheckRunnable(PublishMainActivity activity, String accountName)
    {
        this.activity=activity;
        this.accountName=accountName;
    }
    final PublishMainActivity activity;
    final String accountName;

    @Override
    public void run()
    {
        ItemPublisher.requestAuthToken(activity, accountName, new PermissionCheckCallback(this));
    }
}
