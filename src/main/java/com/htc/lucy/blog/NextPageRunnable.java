/*
 * Runnable that moves the Google API task's activity on to its next page.
 */
package com.htc.lucy.blog;

class NextPageRunnable implements Runnable
{

    NextPageRunnable(GoogleApiTask googleApiTask)
    {
        owner=googleApiTask;
    }

    final GoogleApiTask owner;

    @Override
    public void run()
    {
        owner.activity.gotoNextPage();
    }

}
