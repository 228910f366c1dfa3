/*
 * Transformable element that can report OverlapInfo and hide its overlap.
 */
package com.htc.doc.layoutEngine.api;

import java.net.MalformedURLException;

import org.json.JSONException;

public interface Overlappable extends Transformable {
	
	OverlapInfo overlapInfo() throws MalformedURLException, JSONException;
	void hiddenOverlap(boolean b);

}
