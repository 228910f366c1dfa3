/*
 * Supplies token lookups, RTL direction, date formatting and a theme colour.
 */
package com.htc.doc.layoutEngine.api;

public interface Localizator {

	String lookup(String serviceToken);
	boolean isRTL();
	String localizeDate(long timestamp);
	String getThemeColor();
	
}
