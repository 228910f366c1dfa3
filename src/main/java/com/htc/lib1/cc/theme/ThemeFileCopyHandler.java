/*
 * Chains theme application to an asynchronous copy of theme files. checkAndAsyncThemeFiles checks
 * whether the applied theme of type 8 has changed. If it has, it applies the theme at once and
 * starts copying the CResources file with this handler as the callback; if not, it calls
 * onCompleted itself with null info. onCompleted counts only a successful copy as a change and
 * hands that to applyThemeChange, which applies the theme again. It then forwards the result to
 * the wrapped callback, if one was given. Every apply reuses the type, reload flag and flags
 * passed to the constructor.
 */
package com.htc.lib1.cc.theme;

import android.content.Context;

import com.htc.lib1.theme.ThemeFileUtil;
import com.htc.lib1.theme.ThemeFileUtil.FileCallback;
import com.htc.lib1.theme.ThemeFileUtil.ThemeFile;
import com.htc.lib1.theme.ThemeFileUtil.ThemeFileTaskInfo;

class ThemeFileCopyHandler extends FileCallback {  
  private int themeType;
  private boolean needsReload;

  private int flags;

  private ThemeFileUtil.FileCallback callback=null;

  public ThemeFileCopyHandler(ThemeFileUtil.FileCallback callback,
                              int themeType, boolean needReload, int flags)
  {
    this.callback = callback;
    this.themeType = themeType;
    this.needsReload = needReload;
    this.flags = flags;
  }

  static private ThemeFileCopyHandler instance=null;
  
  /**
   * Static and synchronized, so clearing the flag and notifying never overlap between completions;
   * a completion that arrives after the flag is cleared still applies the theme but sends no
   * second notification.
   */
  private static synchronized  void applyThemeChange(Context context, int themeType, boolean needsReload, int flags, boolean changeStatus) {
      
      if (changeStatus) {
          boolean isChanged = ThemeFileUtil.isAppliedThemeChanged(context, 8); 
          if (isChanged) {
              ThemeFileUtil.clearAppliedThemeChanged(context, 8);
              ThemeApplier.notifyThemeChanged(true);
          }
      }
      ThemeApplier.applyTheme(context, themeType, needsReload, flags);
  }

  @Override
  public void onCompleted(Context context, ThemeFileTaskInfo info) {
      ThemeLog.log("MyThemeFileCopyHandler onCompleted");
      
      boolean changed = false;
      if (null !=info && info.isCopyFileSuccess()) {
          changed = true;
      }
      else {
          //copy fail then just skip it.
          ThemeLog.log("copy file fail " + (null!=info?info.getAppLocalThemePath() :"") + " cost = " + (null!=info? info.getTimeCost():""));
      }
      applyThemeChange(context, themeType, needsReload, flags, changed);
    
      //call callback.
      if (null!=callback) {
          callback.onCompleted(context, info);
      }            
  }

  final void checkAndAsyncThemeFiles(Context context, boolean callbackFromUser) {
      boolean bChanged = ThemeFileUtil.isAppliedThemeChanged(context, 8); 
      ThemeLog.log("MyThemeFileCopyHandler checkAndAsyncThemeFiles ThemeFileUtil.isAppliedThemeChanged(context, ThemeType.HTC_THEME_CT) = " + bChanged);
      if (bChanged) {
          ThemeLog.log("MyThemeFileCopyHandler checkAndAsyncThemeFiles");
          ThemeApplier.applyTheme(context, themeType, needsReload, flags);
          if (callbackFromUser) {
              ThemeApplier.notifyThemeChanged(true);
          }
          ThemeFileUtil.copyThemeFilesAsync(context, this, new ThemeFile[] {ThemeFile.CResources});
      }
      else {
          // With nothing changed, onCompleted gets null info, so changeStatus is false; the theme
          // is still applied once, and the wrapped callback receives null.
          onCompleted(context, null);
          ThemeLog.log("MyThemeFileCopyHandler Not call checkAndAsyncThemeFiles. ThemeFileUtil.isAppliedThemeChanged(context, ThemeType.HTC_THEME_CT) = " + ThemeFileUtil.isAppliedThemeChanged(context, 8));
      }
  }

}
