// Stand-in for HTC's library interface com.htc.lib1.cc.theme.OnDialogResultListener (a theme listener told a dialog's result).
package com.htc.lib1.cc.theme;

public interface OnDialogResultListener extends ThemeChangeListener {
    void onDialogResult(int result);
}
