package com.htc.lucy.blog;

import android.view.View;
import android.widget.AdapterView;

import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lucy.R;

/**
 * A tap on a destination row flips its check box; checking Facebook, Twitter or Weibo fetches that
 * service's token.
 */
class ShareDestItemClickListener implements AdapterView.OnItemClickListener
{
    ShareDestItemClickListener(PublishMainActivity activity)
    {
        this.activity = activity;
    }
    final PublishMainActivity activity;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        HtcCheckBox checkBox = (HtcCheckBox) view.findViewById(R.id.checkBut);
        if (checkBox == null || !(view.getTag() instanceof android.content.pm.ResolveInfo))
        {
            return;
        }
        checkBox.setChecked(!checkBox.isChecked());
        if (!checkBox.isChecked())
        {
            return;
        }
        String packageName = ((android.content.pm.ResolveInfo) view.getTag()).activityInfo.packageName;
        if (packageName.contains("com.facebook.katana"))
        {
            activity.mFacebookCheckBox = checkBox;
            activity.getFacebookToken();
        }
        else if (packageName.contains("com.twitter.android"))
        {
            activity.mTwitterCheckBok = checkBox;
            activity.getTwitterToken();
        }
        else if (packageName.contains("com.sina.weibo"))
        {
            activity.mWeiboCheckBox = checkBox;
            activity.getWeiboToken();
        }
    }
}
