/*
 * Closes BackgroundActivity with RESULT_CANCELED and configChange=1 after a font or theme change;
 * if the theme flag is set, it first calls ThemeColorResolver.b and clears the flag.
 */
package com.htc.lucy.template;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.htc.lib1.cc.theme.ThemeColorResolver;

class ConfigChangeRunnable implements Runnable {
  private final BackgroundActivity activity;

  ConfigChangeRunnable(BackgroundActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    Intent localIntent = new Intent();
    Bundle localBundle = new Bundle();
    localBundle.putInt("configChange", 1);
    localIntent.putExtras(localBundle);
    this.activity.setResult(Activity.RESULT_CANCELED, localIntent);
    if (this.activity.mIsThemeCahnged) {
      ThemeColorResolver.b(this.activity, 4);
      this.activity.mIsThemeCahnged = false;
    }
    this.activity.finish();
  }
}
