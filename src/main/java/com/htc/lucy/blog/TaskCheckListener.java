/*
 * Receives the service's answer on whether a task exists: an existing task moves the main activity
 * to the next page, and a missing one shows an error and re-enables Next so the user can try
 * again.
 */
package com.htc.lucy.blog;

import com.htc.lucy.R;

class TaskCheckListener implements TaskCheckCallback
{
    TaskCheckListener(PublishMainActivity activity)
    {
        this.activity=activity;
    }
    final PublishMainActivity activity;

    @Override
    public void onTaskChecked(boolean exists)
    {
        if(exists)
        {
            activity.doGotoNextPage();
        }
        else
        {
            activity.showExportErrorDialog(R.string.export_no_exist_task);
            activity.setNextBtnEnabled(true);
        }
    }
}
