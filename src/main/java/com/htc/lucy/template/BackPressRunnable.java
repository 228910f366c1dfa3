/*
 * Calls BackgroundActivity.onBackPressed, so the picker closes with RESULT_FIRST_USER, as on a
 * real back press.
 */
package com.htc.lucy.template;

class BackPressRunnable implements Runnable {
  private final BackgroundActivity activity;

  BackPressRunnable(BackgroundActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.onBackPressed();
  }
}
