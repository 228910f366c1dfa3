/*
 * Drops a stale calendar link: if the current note names a calendar event but mBase reports that
 * none exists, the link is cleared.
 */
package com.htc.lucy.editor;

import android.text.TextUtils;
import android.util.Log;

class CalendarLinkRunnable implements Runnable {
    final LandingActivity activity;

    CalendarLinkRunnable(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The tests run in this order so that each null check guards the calls after it.
        if ((activity.mBase != null)
                && (activity.mBase.getCurrentNote() != null)
                && (!TextUtils.isEmpty(activity.mBase.getCurrentNote().getCalendarEvent()))
                && (!activity.mBase.hasCalendarEvent())) {
            activity.mBase.clearCalendarEvent();
            Log.d("Lucy", "checkCalendarLink: clearCalendarEvent");
        }
    }
}
