/*
 * Holds a note's type and content plus six named properties that round-trip through a string map.
 * setProperties reads the keys title, template, calendar, publishId, parentNotebook and
 * parentFolder, and getProperties writes the same keys.
 */
package com.htc.lucy.sync.data;

import java.util.HashMap;
import java.util.Map;

public class NoteRecord {
	private String type;
	private String content;
	private String title = null;
	private String template = null;
	private String calendar = null;
	private String publishId = null;
	private String parentNotebook = null;
	private String parentFolder = null;
	private String other = null;

	public NoteRecord(String type, String content) {
		this.type = type;
		this.content = content;
	}

	/**
	 * Null fields print as "null" through string concatenation.
	 */
	public String toString() {
		String ret = "type : "+type;
		ret = ret + ", content : "+content;
		ret = ret + ", title : "+title;
		ret = ret + ", template : "+template;
		ret = ret + ", calendar : "+calendar;
		ret = ret + ", publishId : "+publishId;
		ret = ret + ", parentNotebook : "+parentNotebook;
		ret = ret + ", parentFolder : "+parentFolder;
		ret = ret + ", other : "+other;
		return ret;
	}

	public String getContent() {
		return content;
	}

	/**
	 * A key missing from p sets its field to null, overwriting any earlier value.
	 */
	public void setProperties(Map<String, String> p) {
		title = p.get("title");
		template = p.get("template");
		calendar = p.get("calendar");
		publishId = p.get("publishId");
		parentNotebook = p.get("parentNotebook");
		parentFolder = p.get("parentFolder");
	}

	/**
	 * Every key is present even when its value is null. Each call builds a new map, so edits to it
	 * do not reach this record.
	 */
	public Map<String, String> getProperties() {
		final Map<String, String> p = new HashMap<String, String>();
		p.put("title", title);
		p.put("template", template);
		p.put("calendar", calendar);
		p.put("publishId", publishId);
		p.put("parentNotebook", parentNotebook);
		p.put("parentFolder", parentFolder);
		return p;
	}
}
