/*
 * Gives one shared entry point for reading calendar events tied to phonebook tracking Uris.
 * getInstance creates the single instance on first call, then keeps its stored application context
 * in step with each caller's. The two query methods forward that context and the Uri to
 * CalendarQueries. A static block builds a color-to-index lookup that mirrors the color array,
 * plus a list of attendee column names.
 */
package com.htc.lib1.calendar.helper;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.htc.lib.debug.DebugFlags;
import com.htc.lib1.calendar.common.helper.query.CalendarQueries;
import com.htc.lib1.calendar.provider.helper.CalendarEvent;

import java.util.HashMap;

/**
 * The helper class to access calendar event.
 * @hide
 */
public class CalendarManager {
	
	/**
	 * Gates logDebug; when false, nothing is logged.
	 */
	private static final boolean DEBUG = DebugFlags.DEBUG;

	// local constants
	private final static String TAG = "HtcCalendarManager";
	
	// global constants
	private static CalendarManager instance = null;

	// calendar color value -> index in CALENDAR_COLORS
	private static final HashMap<Integer, Integer> COLOR_INDEX_MAP = new HashMap<>();

	/**
	 * Holds the same 42 values as the COLOR_INDEX_MAP keys, in index order, so
	 * CALENDAR_COLORS[COLOR_INDEX_MAP.get(c)] returns c.
	 */
	private static final int[] CALENDAR_COLORS;

	/**
	 * Five attendee column names, starting with the row id.
	 */
	private static final String[] ATTENDEE_PROJECTION;

	static {
		// Keys are color values and values are their positions in CALENDAR_COLORS.
		COLOR_INDEX_MAP.put(13658980, 0);
		COLOR_INDEX_MAP.put(16159154, 1);
		COLOR_INDEX_MAP.put(13464806, 2);
		COLOR_INDEX_MAP.put(7883728, 3);
		COLOR_INDEX_MAP.put(4818663, 4);
		COLOR_INDEX_MAP.put(5535440, 5);
		COLOR_INDEX_MAP.put(4380306, 6);
		COLOR_INDEX_MAP.put(9626048, 7);
		COLOR_INDEX_MAP.put(4236353, 8);
		COLOR_INDEX_MAP.put(11787372, 9);
		COLOR_INDEX_MAP.put(11711549, 10);
		COLOR_INDEX_MAP.put(16509315, 11);
		COLOR_INDEX_MAP.put(16756038, 12);
		COLOR_INDEX_MAP.put(16741687, 13);
		COLOR_INDEX_MAP.put(13412012, 14);
		COLOR_INDEX_MAP.put(12163839, 15);
		COLOR_INDEX_MAP.put(7767444, 16);
		COLOR_INDEX_MAP.put(10471143, 17);
		COLOR_INDEX_MAP.put(7576468, 18);
		COLOR_INDEX_MAP.put(9869418, 19);
		COLOR_INDEX_MAP.put(12032112, 20);
		COLOR_INDEX_MAP.put(12140824, 21);
		COLOR_INDEX_MAP.put(16267810, 22);
		COLOR_INDEX_MAP.put(11741339, 23);
		COLOR_INDEX_MAP.put(10779362, 24);
		COLOR_INDEX_MAP.put(4347797, 25);
		COLOR_INDEX_MAP.put(2632349, 26);
		COLOR_INDEX_MAP.put(1484645, 27);
		COLOR_INDEX_MAP.put(5019942, 28);
		COLOR_INDEX_MAP.put(8114504, 29);
		COLOR_INDEX_MAP.put(9940255, 30);
		COLOR_INDEX_MAP.put(12814352, 31);
		COLOR_INDEX_MAP.put(13134616, 32);
		COLOR_INDEX_MAP.put(11301470, 33);
		COLOR_INDEX_MAP.put(8207121, 34);
		COLOR_INDEX_MAP.put(10031198, 35);
		COLOR_INDEX_MAP.put(10132735, 36);
		COLOR_INDEX_MAP.put(10478055, 37);
		COLOR_INDEX_MAP.put(13286847, 38);
		COLOR_INDEX_MAP.put(3577716, 39);
		COLOR_INDEX_MAP.put(16437605, 40);
		COLOR_INDEX_MAP.put(10165282, 41);
		CALENDAR_COLORS = new int[]{13658980, 16159154, 13464806, 7883728, 4818663, 5535440, 4380306, 9626048, 4236353, 11787372,
				11711549, 16509315, 16756038, 16741687, 13412012, 12163839, 7767444, 10471143, 7576468, 9869418,
				12032112, 12140824, 16267810, 11741339, 10779362, 4347797, 2632349, 1484645, 5019942, 8114504, 9940255,
				12814352, 13134616, 11301470, 8207121, 10031198, 10132735, 10478055, 13286847, 3577716, 16437605,
				10165282};
		ATTENDEE_PROJECTION = new String[]{"_id", "attendeeName", "attendeeEmail", "attendeeRelationship", "attendeeStatus"};
	}

	
	// members	
	private Context appContext = null;	
	
	/**
	 * Private so instances come only from getInstance; the log lines appear only when DEBUG is
	 * set.
	 */
	private CalendarManager(Context context) {
		if (context != null)
			logDebug("HtcCalendarManager contruct by " + context.toString());
		else
			logDebug("HtcCalendarManager contruct by null??");
		
		appContext = context;
	}

	
	// Singleton Pattern
	public static CalendarManager getInstance(Context context) {
		
		// Only creation is locked; the context updates below run outside the lock.
		synchronized (CalendarManager.class) {
			if (instance == null) {
				instance = new CalendarManager(context.getApplicationContext());
			}
		}		
		
		// Reference comparison: a caller with a different application context replaces the stored
		// one, so later queries use the latest caller's.
		if (instance.appContext != context.getApplicationContext()) {
						
			// update appContext
			instance.appContext = context.getApplicationContext();			
		}
		
		
		// If the application context is null, the caller's own context is kept instead.
		if (instance.appContext == null) {
			if (context != null)
				Log.e(TAG, "getApplicationContext() should not be null:" + context.toString());
			else
				Log.e(TAG, "getApplicationContext() should not be null: null");
			
			instance.appContext = context;
		}
		
		return instance;
	}
	
		
	/**
	 * Check whether the input myphonebook tracking uri is still available or not.
	 * @param trackingUri - The input Myphonebook tracking uri queried from CalendarProvider
	 * @return boolean
	 */
	public boolean hasPhonebookTracking(Uri trackingUri) {
		// The result comes from CalendarQueries using the stored context.
		return CalendarQueries.isTrackingAvailable(appContext, trackingUri);
	}
	
	/**
	 * Query a calendar event by tracking Uri.
	 * @param trackingUri - The input myphonebook tracking uri to query
	 * @return A calendar event. This is a calendar event constructed by the input query.
	 */
	public CalendarEvent queryCalendar(Uri trackingUri) {		
		// Delegates with the same stored context, so it reflects the most recent getInstance call.
		return CalendarQueries.queryEvent(appContext, trackingUri);
	}
	
	private void logDebug(String logStr) {		
		// Null messages are dropped rather than passed to Log.i.
		if (!DEBUG || logStr == null) 
			return;
		
		Log.i(TAG, logStr);
	}
}
