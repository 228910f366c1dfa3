/*
 * Theme observer that flags the PublishActivity for a theme reload when a change arrives for mode
 * 1 or 0; other modes are ignored, and onResume acts on the flag.
 */
package com.htc.lucy.blog;

class PublishActivityThemeObserver implements com.htc.lib1.cc.theme.ThemeChangeObserver
{
    PublishActivityThemeObserver(PublishActivity activity)
    {
        this.activity=activity;
    }
    final PublishActivity activity;

    @Override
    public void onThemeChanged(int mode)
    {
        if(mode == 1 || mode == 0)
        {
            activity.mIsThemeCahnged = true;
        }
    }
}
