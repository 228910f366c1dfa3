/*
 * Marks the login window's theme as changed, but only for new theme values 1 and 0; other values
 * leave the flag alone.
 */
package com.htc.lucy.account;

import com.htc.lib1.cc.theme.ThemeChangeObserver;

class ThemeChangeListener implements ThemeChangeObserver {
    
    final NotesLoginWindow window;

    ThemeChangeListener(NotesLoginWindow window) {
        this.window = window;
    }
    
    @Override
    public void onThemeChange(int newTheme) {
        if (newTheme == 1 || newTheme == 0) {
            window.mIsThemeCahnged = true;
        }
    }

}
