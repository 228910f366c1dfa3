/*
 * Dialog button handler that syncs the title through TitleSync before it opens the calendar
 * picker.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class CalendarPickerListener implements DialogInterface.OnClickListener {
    final LandingActivity activity;

    CalendarPickerListener(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.TitleSync();
        activity.launchCalendarPicker();
    }
}
