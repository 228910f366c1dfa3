package com.htc.lib1.calendar;

import android.net.Uri;

/**
 * CalendarProvider related uris
 */
public class CalendarUris {
    /**
     * The Uri for calendar provider
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.android.calendar");    
}
