/*
 * Sets BackgroundActivity's theme-changed flag when notified with type 0 or 1, so its next
 * onResume closes the picker.
 */
package com.htc.lucy.template;

import com.htc.lib1.cc.theme.ThemeChangeObserver;

class ThemeChangeListener implements ThemeChangeObserver {
  private final BackgroundActivity activity;

  ThemeChangeListener(BackgroundActivity activity) {
    this.activity = activity;
  }

  @Override
  public void a(int type) {
    if ((type == 1) || (type == 0)) {
      this.activity.mIsThemeCahnged = true;
    }
  }
}
