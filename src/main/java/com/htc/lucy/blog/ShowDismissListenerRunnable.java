/*
 * Runnable that shows the built dialog and attaches a TaskDismissListener to it, so any dismissal
 * cleans up the task and finishes the PublishActivity.
 */
package com.htc.lucy.blog;

class ShowDismissListenerRunnable implements Runnable
{
    final PublishActivity activity;
    final com.htc.lib1.cc.widget.AlertDialogBuilder dialog;
    ShowDismissListenerRunnable(PublishActivity activity,
        com.htc.lib1.cc.widget.AlertDialogBuilder builder)
    {
        this.activity=activity;
        dialog=builder;
    }

    @Override
    public void run()
    {
        dialog.show().setOnDismissListener(new TaskDismissListener(this));
    }
}
