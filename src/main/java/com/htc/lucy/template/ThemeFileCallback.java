/*
 * When the theme file task completes, reapplies the status bar tint and, if the action bar exists,
 * its orientation-dependent background; BackgroundActivity hands this callback over during
 * onCreate.
 */
package com.htc.lucy.template;

import android.content.Context;

import com.htc.lib1.theme.ThemeFileUtil;
import com.htc.lucy.util.NoteUtils;

class ThemeFileCallback extends ThemeFileUtil.FileCallback {
  private final BackgroundActivity activity;

  ThemeFileCallback(BackgroundActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCompleted(Context context,
      ThemeFileUtil.ThemeFileTaskInfo taskInfo) {
    applyTheme();
  }

  public void applyTheme() {
    NoteUtils.setupStatusBarTint(activity.getWindow(), true);
    if (activity.mActionBar != null) {
      activity.mActionBar.a(NoteUtils.getActivityBackground(activity, activity
          .getResources().getConfiguration().orientation));
    }
  }
}
