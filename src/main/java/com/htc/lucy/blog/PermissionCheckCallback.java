/*
 * Receives the auth token result of a permission check started by PermissionCheckRunnable and
 * routes it by status to an auth prompt, an error dialog or the next page.
 */
package com.htc.lucy.blog;

import com.htc.lucy.R;
import com.htc.lucy.publisher.AuthResult;
import com.htc.lucy.publisher.PreprocessStatus;
import com.htc.lucy.publisher.ResultCallback;
import com.htc.lucy.util.Logger2;

class PermissionCheckCallback implements ResultCallback
{
    PermissionCheckCallback(PermissionCheckRunnable permissionCheckRunnable)
    {
        this.owner=permissionCheckRunnable;
    }
    final PermissionCheckRunnable owner;
    @Override
    public void onResult(AuthResult result)
    {
        // Permission is needed: the result's intent is started on the UI thread so the user can
        // grant access.
        if(result.status == PreprocessStatus.NeedRequestPermission)
        {
            owner.activity.runOnUiThread(new StartAuthActivityRunnable(this, result));
        }
        else if(result.status == PreprocessStatus.Fail)
        {
            //error handling: show dialog to notify something wrong
            Logger2.logError("Lucy", "fail to check permission");
            // Failure leaves the user on the current page with an error; this call is made
            // directly, on the thread that delivered the result.
            owner.activity.showExportErrorDialog(R.string.export_signin_failed);
        }
        else
        {
            // Every other status counts as success: the token is stored on the activity before the
            // page change is posted, so the next page can read it.
            owner.activity.mAuthToken = result.authToken;
            owner.activity.runOnUiThread(new GotoNextPageRunnable(this));
        }
    }
    
}
