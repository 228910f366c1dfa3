// Stand-in for HTC's library class com.htc.lib1.calendar.provider.helper.CalendarEvent (a calendar event's data).
package com.htc.lib1.calendar.provider.helper;

import android.os.Parcel;

public class CalendarEvent {
    long id;
    String title;
    long start;
    long end;

    public CalendarEvent(long id, String title, long start, long end) {
        this.id = id;
        this.title = title;
        this.start = start;
        this.end = end;
    }

    public CalendarEvent(Parcel source) {
        id = source.readLong();
        title = source.readString();
        start = source.readLong();
        end = source.readLong();
    }

    public String getTitle() {
        return title;
    }
}
