/*
 * Receives time changes from an HtcTimePicker as hour of day, minute and AmPm value.
 */
package com.htc.lib1.cc.widget;

public interface TimePickerCallback {
    void onTimeChanged(HtcTimePicker view, int hourOfDay, int minute, int AmPm);
}
