// Stand-in for HTC's library class com.htc.lib1.calendar.common.helper.query.CalendarQueries (reads an event from the
// calendar provider).
package com.htc.lib1.calendar.common.helper.query;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.htc.lib1.calendar.provider.helper.CalendarEvent;

public class CalendarQueries {
    static final String[] PROJECTION = { CalendarContract.Events._ID, CalendarContract.Events.TITLE,
            CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND };

    public static boolean isTrackingAvailable(Context context, Uri uri) {
        return queryEvent(context, uri) != null;
    }

    /** The event the uri points at, or null. */
    public static CalendarEvent queryEvent(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        Cursor c;
        try {
            c = context.getContentResolver().query(uri, PROJECTION, null, null, null);
        } catch (RuntimeException e) {
            return null;
        }
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? new CalendarEvent(c.getLong(0), c.getString(1), c.getLong(2), c.getLong(3)) : null;
        } finally {
            c.close();
        }
    }
}
