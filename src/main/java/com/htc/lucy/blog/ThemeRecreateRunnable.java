/*
 * Runnable that reloads the theme if the main activity flagged a change, clears the flag so the
 * theme is not reloaded twice, and then recreates the activity in every case.
 */
package com.htc.lucy.blog;

class ThemeRecreateRunnable implements Runnable
{
    ThemeRecreateRunnable(PublishMainActivity activity)
    {
        this.activity=activity;
    }
    final PublishMainActivity activity;
    @Override
    public void run()
    {
        if (activity.mIsThemeCahnged)
        {
            com.htc.lib1.cc.theme.ThemeColorResolver.reloadTheme(activity, 4);
            activity.mIsThemeCahnged = false;
        }
        activity.recreate();
    }
}
