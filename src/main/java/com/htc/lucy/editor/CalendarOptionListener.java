/*
 * Acts on the item chosen in a three-option calendar dialog after dismissing it: 0 opens the
 * linked event, 1 syncs the title and opens the calendar picker, and 2 unlinks the event and
 * saves.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class CalendarOptionListener implements DialogInterface.OnClickListener {
    final LandingActivity activity;
    
    CalendarOptionListener(LandingActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // Any other index only dismisses the dialog.
        switch (which) {
            case 0:
                activity.launchAssociatedEvent(activity.mBase.getCurrentNote().getCalendarEvent());
                break;
            case 1:
                activity.TitleSync();
                activity.launchCalendarPicker();
                break;
            case 2:
                activity.mBase.unlinkCalendarEvent();
                activity.mIsCalendarEventModified = true;
                activity.saveNote(false, null);
                break;
        }
    }
}
