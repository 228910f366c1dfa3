/*
 * Represents one block inside a collage area, addressed by its element id. It reaches the page
 * through the bridge by finding the element with BlockElement.getObject and calling the
 * collagearea plugin on the element's owner area. The bounding box, transform and overlap info are
 * each fetched on the first successful call and kept in fields, so a single object asks the page
 * at most once for each value.
 */
package com.htc.doc.layoutEngine;

import com.htc.doc.layoutEngine.Document.Bridge;
import com.htc.doc.layoutEngine.api.LayoutElement;
import com.htc.doc.layoutEngine.api.UrlOverlapInfo;

import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class CollageBlockElement extends ZoeBlockElement implements LayoutElement {
	/**
	 * Caches for getBoundingBox, getTransform and overlapInfo; null means not yet fetched, and
	 * nothing in this class sets them back to null.
	 */
	JSONObject mBoundingBox = null;
	JSONObject mTransform = null;
	UrlOverlapInfo mOverlapInfo = null;

	CollageBlockElement(String id, Bridge bridge) {
		super(id, bridge);
	}

	@Override
	public String type() {
		return "CollageBlockElement";
	}

	/**
	 * Passes the element object itself to removeItem, while CollageArea.remove(int) passes a
	 * position.
	 */
	public void remove() {
		StringBuilder sBoundingBoxBuilder = new StringBuilder();
		sBoundingBoxBuilder.append("(function(){");
		sBoundingBoxBuilder
				.append("\tvar element = BlockElement.getObject('#%s');");
		sBoundingBoxBuilder.append("\tvar result = {};");
		sBoundingBoxBuilder
				.append("\t$('#' + element.owner()).collagearea('removeItem', element); })()");

		this._bridge.invokeAsync(String.format(sBoundingBoxBuilder.toString(), this._id));
	}
	
	@Override
	public JSONObject getBoundingBox() throws JSONException {
		// If invoke or getJSONObject throws, the field stays null and the next call retries.
		if (mBoundingBox == null) {
			StringBuilder sBoundingBoxBuilder = new StringBuilder();
			sBoundingBoxBuilder.append("(function(){");
			sBoundingBoxBuilder
					.append("\tvar element = BlockElement.getObject('#%s');");
			sBoundingBoxBuilder.append("\tvar result = {};");
			sBoundingBoxBuilder
					.append("\tresult.boundingBox = $('#' + element.owner()).collagearea('getBoundingBox', element.id());");
			sBoundingBoxBuilder.append(" \treturn result;})()");

			JSONObject jsonObj = this._bridge.invoke(String.format(
					sBoundingBoxBuilder.toString(), this._id));
			mBoundingBox = jsonObj.getJSONObject("boundingBox");
		}
		return mBoundingBox;
	}

	@Override
	public JSONObject getTransform() throws JSONException {
		// Built like getBoundingBox, but calls getTransformInfo and reads the transform key.
		if (mTransform == null) {
			StringBuilder sBoundingBoxBuilder = new StringBuilder();
			sBoundingBoxBuilder.append("(function(){");
			sBoundingBoxBuilder
					.append("\tvar element = BlockElement.getObject('#%s');");
			sBoundingBoxBuilder.append("\tvar result = {};");
			sBoundingBoxBuilder
					.append("\tresult.transform = $('#' + element.owner()).collagearea('getTransformInfo', element.id());");
			sBoundingBoxBuilder.append(" \treturn result;})()");
			JSONObject bounding = this._bridge.invoke(String.format(
					sBoundingBoxBuilder.toString(), this._id));
			mTransform = bounding.getJSONObject("transform");
		}
		return mTransform;
	}

	@Override
	public UrlOverlapInfo overlapInfo() throws MalformedURLException,
			JSONException {
        // Delegates once to the parent class and returns the kept result on every later call.
        if (mOverlapInfo == null) {
        
             mOverlapInfo = super.overlapInfo();
        }
        return   mOverlapInfo;
	}
}
