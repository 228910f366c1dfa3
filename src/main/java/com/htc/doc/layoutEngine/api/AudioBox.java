/*
 * Controls an identifiable audio box: play mode, source URL, duration in milliseconds, and
 * clearing its state.
 */
package com.htc.doc.layoutEngine.api;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;

public interface AudioBox extends Identifiable {
	
	boolean isPlayMode() throws JSONException;
	void startPlayMode();
	void url(URL sourceUrl);
	void duration(int durationInMilliseconds);
	void clear();
	/**
	 * The getter is declared to throw MalformedURLException as well as JSONException.
	 */
	URL url() throws MalformedURLException, JSONException;
	
}
