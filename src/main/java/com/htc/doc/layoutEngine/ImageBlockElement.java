/*
 * Wraps one image block in the page script. It reads and writes the block's link, original link,
 * size and overlap data by building script text that targets the element with the selector '#'
 * plus _id, then sending it over the shared bridge. Getters block on the bridge's invoke and read
 * a named key from the returned JSON object. Setters fire with invokeAsync and do not wait for a
 * reply. The free-draw flag is the only state kept on the Java side.
 */
package com.htc.doc.layoutEngine;

import com.htc.doc.layoutEngine.api.MediaBlock;
import com.htc.doc.layoutEngine.api.UrlOverlapInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

class ImageBlockElement extends OverlapBlockElement implements MediaBlock {

	/**
	 * Null means the page has not been asked yet. After the first isFreeDrawObject call it holds
	 * the page's answer for the life of this object, so a later change on the page side is not
	 * seen here.
	 */
	private Boolean _isFreeDraw = null;

	ImageBlockElement(String id, Document.Bridge bridge) {
		super(id, bridge);
	}

	@Override public String type() {
		return "ImageBlockElement";
	}

	/**
	 * The call is wrapped in an object literal so the bridge returns a JSON object keyed "result".
	 * A non-string value raises JSONException, and text that is not a valid link raises
	 * MalformedURLException.
	 */
	@Override public URL url() throws MalformedURLException, JSONException {
		String script = String.format("{ result: BlockElement.getObject('#%s').url() }", _id);
		JSONObject obj = _bridge.invoke(script);
		return new URL(obj.getString("result"));
	}

	@Override public void url(URL value) {
		// JSONObject.quote turns the link into an escaped, quoted script string, so quotes or
		// backslashes in the URL stay inside the literal.
		String script = String.format("BlockElement.getObject('#%s').url(%s);", _id, JSONObject.quote(value.toString()));
		_bridge.invokeAsync(script);
	}

	@Override public URL orgUrl() throws MalformedURLException, JSONException {
		String script = String.format("{ result: BlockElement.getObject('#%s').orgUrl() }", _id);
		JSONObject obj = _bridge.invoke(script);
		return new URL(obj.getString("result"));
	}

	@Override public void orgUrl(URL value) {
		String script = String.format("BlockElement.getObject('#%s').orgUrl(%s);", _id, JSONObject.quote(value.toString()));
		_bridge.invokeAsync(script);
	}

	@Override public void width(int value) {
		// Locale.US keeps %d in ASCII digits whatever the device locale is.
		String script = String.format(Locale.US, "BlockElement.getObject('#%s').width(%d);", _id, value);
		_bridge.invokeAsync(script);
	}

	@Override public void height(int value) {
		String script = String.format(Locale.US, "BlockElement.getObject('#%s').height(%d);", _id, value);
		_bridge.invokeAsync(script);
	}

	/**
	 * Gathers every overlap property in one script round trip instead of one bridge call per
	 * property. The script adds url and orgUrl only when the page returns non-null, so content.has
	 * decides whether primaryUrl and secondaryUrl get a URL or stay null. The owner's area type
	 * and rect come from the genericarea plugin called on the element whose id is the owner.
	 */
	@Override
	public UrlOverlapInfo overlapInfo() throws MalformedURLException, JSONException {

		UrlOverlapInfo overlapInfo = new UrlOverlapInfo();
		String scriptFormat = "(function(){" +
				"\tvar element = BlockElement.getObject('#%s');" +
				"\tvar result = {};" +
				"\tresult.position = element.position();" +
				"\tresult.order = element.order();" +
				"\tresult.scale = element.scale();" +
				"\tresult.angle = element.angle();" +
				"\tresult.height = element.height();" +
				"\tresult.width = element.width();" +
				"\tif(element.url() != null) result.url = element.url();" +
				"\tif(element.orgUrl() != null) result.orgUrl = element.orgUrl();" +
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

		// The angle goes into ratio, the element height into offsetY and the width into offsetX.
		overlapInfo.ratio = content.getDouble("angle");
		overlapInfo.offsetY = content.getInt("height");
		overlapInfo.offsetX = content.getInt("width");


		overlapInfo.primaryUrl = content.has("url") ? new URL(content.getString("url")) : null;
		overlapInfo.secondaryUrl = content.has("orgUrl") ? new URL(content.getString("orgUrl")) : null;
		overlapInfo.ownerId = content.getString("owner");
		overlapInfo.ownerType = content.getString("areaType");
		JSONObject rect = content.getJSONObject("areaRect");
		overlapInfo.box.top = rect.getInt("top");
		overlapInfo.box.left = rect.getInt("left");
		overlapInfo.box.width = rect.getInt("width");
		overlapInfo.box.height = rect.getInt("height");
		// Right and bottom are derived from the owning area's total rect: left 10 with width 200
		// gives right 210.
		overlapInfo.box.right = overlapInfo.box.left + overlapInfo.box.width;
		overlapInfo.box.bottom = overlapInfo.box.top + overlapInfo.box.height;

		return overlapInfo;
	}

	/**
	 * Lombok's SneakyThrows lets a JSONException from the bridge escape even though this method
	 * declares no checked exception.
	 */
	@SneakyThrows
	@Override public boolean isFreeDrawObject() {
		// the answer is queried once and cached
		if (_isFreeDraw != null) {
			return _isFreeDraw;
		}

		String script = String.format("{ result: BlockElement.getObject('#%s').isFreeDrawObject() }", _id);
		_isFreeDraw = _bridge.invoke(script).getBoolean("result");
		return _isFreeDraw;
	}
}
