/*
 * Handles a JSON event and can reply through the given AsyncResponder.
 */
package com.htc.doc.layoutEngine.api;

import org.json.JSONObject;

public interface EventListener {
	
	void onEvent(JSONObject eventData, AsyncResponder callback);
	
}
