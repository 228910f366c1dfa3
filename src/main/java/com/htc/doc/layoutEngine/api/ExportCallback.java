package com.htc.doc.layoutEngine.api;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ExportCallback {
	
	/**
	 * All export results, thumbnail path, pages and errors, arrive in this one call.
	 */
	void onExport(String thumbnailJpegFile, int thumbnailWidth, JSONObject pages, JSONArray errors, JSONArray returnValue, int returnValue2);
	
}
