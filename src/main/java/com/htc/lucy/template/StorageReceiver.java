/*
 * Reacts to external storage broadcasts by showing or hiding BackgroundActivity's no-storage
 * warning, using the same state-to-message mapping as the activity's startup check.
 */
package com.htc.lucy.template;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.htc.lucy.R;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;

class StorageReceiver extends BroadcastReceiver {
  private final BackgroundActivity activity;

  StorageReceiver(BackgroundActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    Uri uri = intent.getData();
    // Only broadcasts whose URI path equals the primary external storage directory count;
    // broadcasts for other volumes change nothing.
    if (Environment.getExternalStorageDirectory().getPath()
        .equals(uri.getPath())) {
      // Mounting restores the grid, removal-type actions show the insert hint, and sharing shows
      // the busy text; each branch returns, so at most one applies.
      if (action.equals("android.intent.action.MEDIA_MOUNTED")) {
        this.activity.hideNoStorageMessage();
        return;
      }
      if ((action.equals("android.intent.action.MEDIA_REMOVED"))
          || (action.equals("android.intent.action.MEDIA_UNMOUNTED"))
          || (action.equals("android.intent.action.MEDIA_BAD_REMOVAL"))
          || (action.equals("android.intent.action.MEDIA_UNMOUNTABLE"))) {
        if (AppConfig.debugMode)
          Logger2.logDebug("Lucy", "[" + "BackgroundActivity"
              + "] Storage is unmounted.");
        this.activity.showNoStorageMessage(activity.getResources().getString(
            R.string.insert_sdcard_hint));
        return;
      }
      if (action.equals("android.intent.action.MEDIA_SHARED")) {
        if (AppConfig.debugMode)
          Logger2.logDebug("Lucy", "[" + "BackgroundActivity"
              + "] Storage is share.");
        this.activity.showNoStorageMessage(activity.getResources().getString(
            R.string.storage_busy));
      }
    }
  }
}
