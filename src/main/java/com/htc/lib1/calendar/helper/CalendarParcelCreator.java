/*
 * Rebuilds CalendarEvent objects from a Parcel and allocates typed arrays; the untyped Creator
 * methods just forward to the typed ones.
 */
package com.htc.lib1.calendar.helper;

import android.os.Parcel;
import android.os.Parcelable;

import com.htc.lib1.calendar.provider.helper.CalendarEvent;

final class CalendarParcelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return parseFromParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }


    public CalendarEvent parseFromParcel(Parcel source) {
        return new CalendarEvent(source);
    }


    /**
     * The returned array holds size null slots for the caller to fill.
     */
    public CalendarEvent[] createArray(int size) {
        return new CalendarEvent[size];
    }
}
