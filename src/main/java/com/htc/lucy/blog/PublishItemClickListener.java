package com.htc.lucy.blog;

import android.view.View;

/**
 * A tap on the "publish to blog" row flips its check box.
 */
class PublishItemClickListener implements View.OnClickListener
{
    PublishItemClickListener(PublishMainActivity activity)
    {
        this.activity = activity;
    }
    final PublishMainActivity activity;

    @Override
    public void onClick(View v)
    {
        activity.mPublishToBlogCheckBox.setChecked(!activity.mPublishToBlogCheckBox.isChecked());
    }
}
