/*
 * Drives an editable text area in the page through the editablearea jQuery plugin, sending script
 * strings through the bridge. refresh, measureContentArea, the blockAreaReflow option and
 * disableLineArea go through invokeAsync. rect is the only call here that reads a result: it turns
 * the plugin's rect object into a LayoutRect holding an outer box, a content box and text metrics.
 */
package com.htc.doc.layoutEngine;

import com.htc.doc.layoutEngine.Document.Bridge;
import com.htc.doc.layoutEngine.api.BoxValues;
import com.htc.doc.layoutEngine.api.LayoutRect;
import com.htc.doc.layoutEngine.api.ReflowArea;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class EditableArea extends Area implements ReflowArea {
	
	EditableArea(final String id, final Bridge bridge) {
		super(id, bridge);
	}

	@Override
	public String type() {
		return "htc-editableArea";
	}

	@Override
	public void refresh(final boolean recalculate) {
		// %b writes recalculate as true or false.
		this._bridge.invokeAsync(String.format(Locale.US,
				"$('#%s').editablearea('refresh', %b);",
				this._id, recalculate));
	}

	@Override
	public LayoutRect rect() throws JSONException {
		// Expects total and contentArea boxes, each with left, top, width and height, plus a text
		// object; any missing key throws JSONException before a rect is returned.
		final JSONObject jsonObject = this._bridge.invoke(String
				.format("$('#%s').editablearea('rect')", this._id));
		final JSONObject totalJson = jsonObject.getJSONObject("total");
		final JSONObject contentJson = jsonObject.getJSONObject("contentArea");

		final LayoutRect rect = new LayoutRect();

		rect.outerBox = new BoxValues<Integer>();
		rect.outerBox.left = totalJson.getInt("left");
		rect.outerBox.top = totalJson.getInt("top");
		rect.outerBox.width = totalJson.getInt("width");
		rect.outerBox.height = totalJson.getInt("height");
		// right and bottom are computed, not read: left 10 and width 200 give right 210, and the
		// inner box is derived the same way.
		rect.outerBox.right = rect.outerBox.left.intValue()
				+ rect.outerBox.width.intValue();
		rect.outerBox.bottom = rect.outerBox.top.intValue()
				+ rect.outerBox.height.intValue();

		rect.innerBox = new BoxValues<Integer>();
		rect.innerBox.left = contentJson.getInt("left");
		rect.innerBox.top = contentJson.getInt("top");
		rect.innerBox.width = contentJson.getInt("width");
		rect.innerBox.height = contentJson.getInt("height");
		rect.innerBox.right = rect.innerBox.left.intValue()
				+ rect.innerBox.width.intValue();
		rect.innerBox.bottom = rect.innerBox.top.intValue()
				+ rect.innerBox.height.intValue();

		final JSONObject textJson = jsonObject.getJSONObject("text");
		// rows comes from text.height, columns from text.width and depth from text.size.
		rect.rows = textJson.getInt("height");
		rect.columns = textJson.getInt("width");
		rect.depth = textJson.getInt("size");
		return rect;
	}
	
	@Override
	public void measureContentArea(){
	    this._bridge.invokeAsync(String.format("$('#%s').editablearea('measureContentArea');", this._id));
	}
	
	/**
	 * Sets the blockAreaReflow option from blockReflow. The two branches differ only in the literal.
	 */
	@Override
    public void blockAreaReflow(boolean blockReflow){
	    if(blockReflow) {
	        this._bridge.invokeAsync(String.format("$('#%s').editablearea('option', 'blockAreaReflow', true)", this._id));
	    } else {
	        this._bridge.invokeAsync(String.format("$('#%s').editablearea('option', 'blockAreaReflow', false)", this._id));
	    }
	}
	
    public void disbaleLineArea(boolean b) {
        // Sends b to the plugin's disableLineArea as a bare boolean literal.
        this._bridge.invokeAsync(String.format(Locale.US, "$('#%s').editablearea('disableLineArea', %b);", this._id, b));
        
    }
}
