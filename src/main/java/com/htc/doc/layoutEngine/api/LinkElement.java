/*
 * Overlappable link that can take a title and read back its URL.
 */
package com.htc.doc.layoutEngine.api;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;

public interface LinkElement extends Overlappable {

	void title(String s);
	URL url() throws MalformedURLException, JSONException;

	
}
