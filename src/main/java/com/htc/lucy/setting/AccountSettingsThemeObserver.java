/*
 * Marks LucyAccountSettings for a restart on its next onResume when a theme change arrives with
 * mask 1 or 0; other masks are ignored.
 */
package com.htc.lucy.setting;

class AccountSettingsThemeObserver implements com.htc.lib1.cc.theme.ThemeChangeObserver {
    final LucyAccountSettings settings;

    AccountSettingsThemeObserver(LucyAccountSettings settings) {
        this.settings = settings;
    }

    @Override
    public void a(int mask) {
        if(mask==1 || mask==0) {
            settings.mIsThemeCahnged = true;
        }
    }
}
