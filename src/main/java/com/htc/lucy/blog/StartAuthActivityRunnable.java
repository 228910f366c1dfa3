/*
 * Runnable, posted to the UI thread by PermissionCheckCallback, that starts the auth result's
 * intent for a result under the main activity's authorization request code, so the activity learns
 * the outcome.
 */
package com.htc.lucy.blog;

import com.htc.lucy.publisher.AuthResult;

class StartAuthActivityRunnable implements Runnable
{

    StartAuthActivityRunnable(PermissionCheckCallback permissionCheckCallback, AuthResult result)
    {
        owner=permissionCheckCallback;
        this.result=result;
    }
    final PermissionCheckCallback owner;
    final AuthResult result;

    @Override
    public void run()
    {
        owner.owner.activity.startActivityForResult(result.intent, PublishMainActivity.REQUEST_AUTHORIZATION);
    }
}
