/*
 * Compares the system date format with the cached mSystemDateFormat and calls
 * mHelper.changeLocale() when a non-null value differs from it.
 */
package com.htc.lucy.editor;

import android.provider.Settings;

class DateFormatSyncTask implements Runnable {
    
    final LandingActivity activity;
    
    DateFormatSyncTask(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final String dateFormat = Settings.System.getString(activity.mContext
                .getContentResolver(), Settings.System.DATE_FORMAT);
        if (dateFormat != null && !dateFormat.equals(activity.mSystemDateFormat)) {
            if (activity.mHelper != null) {
                activity.mHelper.changeLocale();
            }
        }

        // Stored even when null, so a later non-null format counts as a change.
        activity.mSystemDateFormat = dateFormat;
    }

}
