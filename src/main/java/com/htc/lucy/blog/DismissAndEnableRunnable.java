/*
 * Shows a prepared dialog and then re-enables the main activity's Next button, doing both in one
 * posted step.
 */
package com.htc.lucy.blog;

class DismissAndEnableRunnable implements Runnable
{
    DismissAndEnableRunnable(PublishMainActivity activity,
        com.htc.lib1.cc.widget.AlertDialogBuilder dialog)
    {
        this.activity=activity;
        this.dialog=dialog;
    }
    final PublishMainActivity activity;
    final com.htc.lib1.cc.widget.AlertDialogBuilder dialog;

    @Override
    public void run()
    {
        dialog.show();
        activity.setNextBtnEnabled(true);
    }
}
