/*
 * Sets LucyGeneralSettings.mIsThemeCahnged for masks 1 and 0 so its next onResume restarts the
 * activity; other masks are ignored.
 */
package com.htc.lucy.setting;

class GeneralThemeObserver implements com.htc.lib1.cc.theme.ThemeChangeObserver {
    final LucyGeneralSettings settings;

    GeneralThemeObserver(LucyGeneralSettings settings) {
        this.settings = settings;
    }

    @Override
    public void a(int mask) {
        if(mask==1 || mask==0) {
            settings.mIsThemeCahnged = true;
        }
    }
}
