/*
 * Overlappable block with a current URL and an orgUrl, pixel width and height setters, and a
 * free-draw flag.
 */
package com.htc.doc.layoutEngine.api;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;

public interface MediaBlock extends Overlappable {
	
	URL url() throws MalformedURLException, JSONException;
	URL orgUrl() throws MalformedURLException, JSONException;
	boolean isFreeDrawObject();
	void orgUrl(URL orgUrl);
	void url(URL url);
	void width(int pixels);
	void height(int pixels);

	/**
	 * Narrows Overlappable.overlapInfo to UrlOverlapInfo, which adds primary and secondary URLs.
	 */
	UrlOverlapInfo overlapInfo() throws MalformedURLException, JSONException;
	
}
