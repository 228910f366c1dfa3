/*
 * Callback an EventListener uses to send a JSON reply back at a later time.
 */
package com.htc.doc.layoutEngine.api;

import org.json.JSONObject;

public interface AsyncResponder {
	
	void invokeAsync(JSONObject value);
	
}
