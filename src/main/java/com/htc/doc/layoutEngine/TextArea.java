/*
 * Reads a read-only text area's layout with the textarea plugin's rect call. It turns the plugin's
 * "total" box, "contentArea" box and "text" metrics into one LayoutRect.
 */
package com.htc.doc.layoutEngine;

import com.htc.doc.layoutEngine.api.BoxValues;
import com.htc.doc.layoutEngine.api.LayoutRect;
import com.htc.doc.layoutEngine.api.ReadonlyArea;

import org.json.JSONException;
import org.json.JSONObject;

class TextArea extends Area implements ReadonlyArea {

	TextArea(String id, Document.Bridge bridge) {
		super(id, bridge);
	}

	@Override public String type() {
		return "htc-textArea";
	}

	/**
	 * One bridge call returns all three parts. A missing "total", "contentArea" or "text" key
	 * raises JSONException before anything is returned.
	 */
	@Override public LayoutRect rect() throws JSONException {

		String script = String.format("$('#%s').textarea('rect')", _id);
		JSONObject obj = _bridge.invoke(script);
		JSONObject total = obj.getJSONObject("total");
		JSONObject core = obj.getJSONObject("contentArea");

		LayoutRect ret = new LayoutRect();
		ret.outerBox = new BoxValues<>();
		ret.outerBox.left = total.getInt("left");
		ret.outerBox.top   = total.getInt("top");
		ret.outerBox.width  = total.getInt("width");
		ret.outerBox.height = total.getInt("height");
		// For example, a total left of 8 and width of 300 gives a right of 308.
		ret.outerBox.right    = ret.outerBox.left + ret.outerBox.width;  // left + width
		ret.outerBox.bottom  = ret.outerBox.top + ret.outerBox.height;  // top + height

		ret.innerBox = new BoxValues<>();
		ret.innerBox.left = core.getInt("left");
		ret.innerBox.top   = core.getInt("top");
		ret.innerBox.width  = core.getInt("width") ;
		ret.innerBox.height = core.getInt("height");
		ret.innerBox.right    = ret.innerBox.left + ret.innerBox.width;  // left + width
		ret.innerBox.bottom  = ret.innerBox.top + ret.innerBox.height;  // top + height

		// The text metrics map as height to rows, width to columns and size to depth.
		JSONObject text = obj.getJSONObject("text");
		ret.rows = text.getInt("height");
		ret.columns = text.getInt("width");
		ret.depth = text.getInt("size");

		return ret;
	}
}
