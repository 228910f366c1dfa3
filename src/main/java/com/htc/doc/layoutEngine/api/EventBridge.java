/*
 * Registers event listeners and sends JSON events, each one addressed by a key and a scope string.
 */
package com.htc.doc.layoutEngine.api;

import org.json.JSONException;
import org.json.JSONObject;

public interface EventBridge {
	
	void setOnEventListener(String key, String scope, EventListener callback);
	void sendEvent(String key, String scope, String eventName, JSONObject eventData) throws JSONException;
	
}
