/*
 * Runnable posted after a successful permission check; it reaches the main activity through the
 * callback and its runnable and moves it to the next page.
 */
package com.htc.lucy.blog;

class GotoNextPageRunnable implements Runnable
{

    GotoNextPageRunnable(PermissionCheckCallback permissionCheckCallback)
    {
        owner=permissionCheckCallback;
    }

    final PermissionCheckCallback owner;

    @Override
    public void run()
    {
        owner.owner.activity.gotoNextPage();
        
    }

}
