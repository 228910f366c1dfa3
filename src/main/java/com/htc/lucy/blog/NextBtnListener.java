package com.htc.lucy.blog;

import android.view.View;

/**
 * "Done" on the first page: disables the button, shows the progress dialog and checks the account.
 */
class NextBtnListener implements View.OnClickListener
{
    NextBtnListener(PublishMainActivity activity)
    {
        this.activity = activity;
    }
    final PublishMainActivity activity;

    @Override
    public void onClick(View v)
    {
        activity.setNextBtnEnabled(false);
        activity.mProgressDialog = activity.buildExportProgressDialog();
        activity.checkAccount();
    }
}
