/*
 * Re-applies theme 4 to the login window and clears the flag that ThemeChangeListener sets, so the
 * next change is noticed again.
 */
package com.htc.lucy.account;

import com.htc.lib1.cc.theme.ThemeColorResolver;

class ThemeResetRunnable implements Runnable {
    
    final NotesLoginWindow window;

    ThemeResetRunnable(NotesLoginWindow window) {
        this.window = window;
    }
    @Override
    public void run() {
        ThemeColorResolver.applyTheme(window, 4);
        window.mIsThemeCahnged = false;
    }

}
