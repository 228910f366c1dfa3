/*
 * Returns the template's properties as JSON.
 */
package com.htc.doc.layoutEngine.api;

import org.json.JSONException;
import org.json.JSONObject;

public interface Template {
	
	JSONObject getProps() throws JSONException;
	
}
