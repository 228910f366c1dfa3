/*
 * Runnable that starts the recovery intent carried by a check result's Google user-recoverable
 * auth error, launched for a result from the task's activity. If no activity can handle the
 * intent, it logs the failure instead of crashing.
 */
package com.htc.lucy.blog;

import android.content.ActivityNotFoundException;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.htc.lucy.util.Logger2;

class AuthRecoveryRunnable implements Runnable
{
    AuthRecoveryRunnable(GoogleApiTask task, com.htc.lucy.publisher.CheckResult checkResult)
    {
        this.owner=task;
        result=checkResult;
    }
    final GoogleApiTask owner;
    final com.htc.lucy.publisher.CheckResult result;

    @Override
    public void run()
    {
        try {
                // The cast requires result.error to be a UserRecoverableAuthIOException; any other
                // error type throws ClassCastException, which the catch below does not handle.
                owner.activity.startActivityForResult(
                        ((UserRecoverableAuthIOException)result.error).getIntent(), 
                        202);
        } catch (ActivityNotFoundException e) {
            Logger2.logError("Lucy", "failed to start activty for authentication "+e.getMessage());;
        }
    }
}
