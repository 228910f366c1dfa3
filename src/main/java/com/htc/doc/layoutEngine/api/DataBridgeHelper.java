/*
 * Stores a string value under a string key through the data bridge.
 */
package com.htc.doc.layoutEngine.api;

public interface DataBridgeHelper {
	
	void set(String key, String value);
	
}
