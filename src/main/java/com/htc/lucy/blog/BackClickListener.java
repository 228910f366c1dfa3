/*
 * Click listener that hands any click on its view to the activity's back-press handling, as if
 * Back had been pressed.
 */
package com.htc.lucy.blog;

import android.view.View;

class BackClickListener implements View.OnClickListener
{
    BackClickListener(PublishMainActivity activity)
    {
        this.activity=activity;
    }
    final PublishMainActivity activity;

    @Override
    public void onClick(View v)
    {
        activity.onBackPressed();
    }
}
