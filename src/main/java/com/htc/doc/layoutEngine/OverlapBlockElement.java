/*
 * Serves as the base for block elements that can overlap areas. It reads and sets the
 * hidden-overlap flag, reads width and height, and collects position, stacking order, scale,
 * angle, size and owning area in a single script call. Each getter waits on invoke and reads the
 * JSON reply, while the setter goes out with invokeAsync. _id and _bridge come from the superclass
 * chain and are used unchanged in every script.
 */
package com.htc.doc.layoutEngine;

import com.htc.doc.layoutEngine.api.OverlapInfo;
import com.htc.doc.layoutEngine.api.Overlappable;

import java.net.MalformedURLException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

abstract class OverlapBlockElement extends TransformBlockElement implements Overlappable {
	OverlapBlockElement(String id, Document.Bridge bridge) {
		super(id, bridge);
	}

	public boolean hiddenOverlap() throws JSONException {
		String script = String.format("{ result: BlockElement.getObject('#%s').hiddenOverlap() }", _id);
		JSONObject obj = _bridge.invoke(script);
		return obj.getBoolean("result");
	}

	@Override public void hiddenOverlap(boolean value) {
		// %b prints true or false, which are valid script literals.
		String script = String.format(Locale.US, "BlockElement.getObject('#%s').hiddenOverlap(%b);", _id, value);
		_bridge.invokeAsync(script);
	}

	public int width() throws JSONException {
		String script = String.format("{ result: BlockElement.getObject('#%s').width() }", _id);
		JSONObject obj = _bridge.invoke(script);
		return obj.getInt("result");
	}

	public int height() throws JSONException {
		String script = String.format("{ result: BlockElement.getObject('#%s').height() }", _id);
		JSONObject obj = _bridge.invoke(script);
		return obj.getInt("result");
	}

	/**
	 * The page's x and y land in position.first and position.second, and the scale's width and
	 * height land in scaleFactor. The owner's area type and rect are looked up with the
	 * genericarea plugin on the element whose id is the owner, all within the same script.
	 */
	@Override
	public OverlapInfo overlapInfo() throws MalformedURLException, JSONException {

		OverlapInfo overlapInfo = new OverlapInfo();
		String scriptFormat = "(function(){" +
				"\tvar element = BlockElement.getObject('#%s');" +
				"\tvar result = {};" +
				"\tresult.position = element.position();" +
				"\tresult.order = element.order();" +
				"\tresult.scale = element.scale();" +
				"\tresult.angle = element.angle();" +
				"\tresult.height = element.height();" +
				"\tresult.width = element.width();" +
				"\tresult.owner = element.owner();" +
				"\tresult.areaType = $('#' + element.owner()).genericarea('type');" +
				"\tresult.areaRect = $('#' + element.owner()).genericarea('rect').total;" +
				"\treturn result;})()";

		JSONObject content = _bridge.invoke(String.format(scriptFormat, _id));

		JSONObject location = content.getJSONObject("position");
		overlapInfo.position.first = location.getInt("x");
		overlapInfo.position.second = location.getInt("y");

		overlapInfo.order = content.getInt("order");

		JSONObject scale = content.getJSONObject("scale");
		overlapInfo.scaleFactor.first = scale.getDouble("width");
		overlapInfo.scaleFactor.second = scale.getDouble("height");

		overlapInfo.ratio = content.getDouble("angle");
		overlapInfo.offsetY = content.getInt("height");
		overlapInfo.offsetX = content.getInt("width");


		overlapInfo.ownerId = content.getString("owner");
		overlapInfo.ownerType = content.getString("areaType");
		// This is the owner area's "total" rect. Right and bottom are computed from it: top 40
		// with height 60 gives bottom 100.
		JSONObject rect = content.getJSONObject("areaRect");
		overlapInfo.box.top = rect.getInt("top");
		overlapInfo.box.left = rect.getInt("left");
		overlapInfo.box.width = rect.getInt("width");
		overlapInfo.box.height = rect.getInt("height");
		overlapInfo.box.right = overlapInfo.box.left + overlapInfo.box.width;
		overlapInfo.box.bottom = overlapInfo.box.top + overlapInfo.box.height;

		return overlapInfo;
	}
}
