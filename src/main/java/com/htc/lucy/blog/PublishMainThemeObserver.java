/*
 * Theme observer that flags the PublishMainActivity when a change arrives for mode 1 or 0;
 * ThemeRecreateRunnable, for one, reloads the theme and clears the flag.
 */
package com.htc.lucy.blog;

class PublishMainThemeObserver implements com.htc.lib1.cc.theme.ThemeChangeObserver
{
    PublishMainThemeObserver(PublishMainActivity activity)
    {
        this.activity=activity;
    }
    
    final PublishMainActivity activity;

    @Override
    public void onThemeChanged(int mode)
    {
        if(mode == 1 || mode == 0)
        {
            activity.mIsThemeCahnged = true;
        }
    }
}
