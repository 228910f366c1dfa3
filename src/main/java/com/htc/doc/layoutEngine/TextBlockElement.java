/*
 * Wraps a text block element. It reads and writes the element's text content, width and height
 * through the bridge. Reads wait for a "result" value, and writes go out with invokeAsync.
 */
package com.htc.doc.layoutEngine;

import com.htc.doc.layoutEngine.api.OverlapElement;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class TextBlockElement extends OverlapBlockElement implements OverlapElement {

	TextBlockElement(String id, Document.Bridge bridge) {
		super(id, bridge);
	}

	@Override public String type() {
		return "TextBlockElement";
	}

	public String content() throws JSONException {
		String script = String.format("{ result: BlockElement.getObject('#%s').content() }", _id);
		JSONObject obj = _bridge.invoke(script);
		return obj.getString("result");
	}

	public void content(String value) {
		// quote turns the text into an escaped script string literal, so quotes, backslashes and
		// newlines in the content stay inside it.
		String script = String.format("BlockElement.getObject('#%s').content(%s);", _id, JSONObject.quote(value));
		_bridge.invokeAsync(script);
	}

	/**
	 * This sends the same query as the inherited width(), reading the page's value on every call.
	 */
	@Override public int width() throws JSONException {
		String script = String.format("{ result: BlockElement.getObject('#%s').width() }", _id);
		JSONObject obj = _bridge.invoke(script);
		return obj.getInt("result");
	}

	public void width(int value) {
		String script = String.format(Locale.US, "BlockElement.getObject('#%s').width(%d);", _id, value);
		_bridge.invokeAsync(script);
	}

	@Override public int height() throws JSONException {
		String script = String.format("{ result: BlockElement.getObject('#%s').height() }", _id);
		JSONObject obj = _bridge.invoke(script);
		return obj.getInt("result");
	}

	public void height(int value) {
		String script = String.format(Locale.US, "BlockElement.getObject('#%s').height(%d);", _id, value);
		_bridge.invokeAsync(script);
	}
}
