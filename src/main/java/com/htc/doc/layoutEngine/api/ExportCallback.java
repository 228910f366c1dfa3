package com.htc.doc.layoutEngine.api;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ExportCallback {
	
	/**
	 * All export results, the html with its resources, handwriting and audio, arrive in this one
	 * call, tagged with the ticket id the export was started with.
	 */
	void onExport(String html, int contentHeight, JSONObject resources, JSONArray handwriting, JSONArray audio, int ticketId);
	
}
