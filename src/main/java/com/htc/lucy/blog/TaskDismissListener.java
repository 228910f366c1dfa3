/*
 * Dismiss listener that first asks the service to clean the activity's task and then finishes the
 * PublishActivity.
 */
package com.htc.lucy.blog;

import android.content.DialogInterface;

class TaskDismissListener implements DialogInterface.OnDismissListener
{
    TaskDismissListener(ShowDismissListenerRunnable runnable)
    {
        owner=runnable;
    }
    final ShowDismissListenerRunnable owner;
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        owner.activity.callServiceCleanTask();
        owner.activity.finish();
    }
}
