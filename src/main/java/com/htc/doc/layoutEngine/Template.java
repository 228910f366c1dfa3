/*
 * Reads the current document's template properties from the page through the bridge. The
 * properties come back either as a blocking, parsed JSONObject or as a raw string handed to a
 * callback.
 */
package com.htc.doc.layoutEngine;

import android.webkit.ValueCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class Template implements com.htc.doc.layoutEngine.api.Template {

	private final Document.Bridge _bridge;
	/**
	 * This is kept only to be returned by getTemplateName and is never put into a script.
	 */
	private final String _templateName;

	public Template(Document.Bridge bridge, String templateName) {
		_bridge = bridge;
		_templateName = templateName;
	}

	public String getTemplateName() {
		return _templateName;
	}

	private boolean isSupportingAudioBox() {
		try {
			JSONObject props = getProps();
			return props.getBoolean("audioBox");
		} catch (Exception ex) {

		}
		return false;
	}

	private boolean isSupportingInlineAudio() {
		try {
			JSONObject props = getProps();
			return props.getBoolean("inlineAudio");
		} catch (Exception ex) {

		}
		return true;
	}

	private boolean isSupportingInlineImage() {
		try {
			JSONObject props = getProps();
			return props.getBoolean("inlineImage");
		} catch (Exception ex) {

		}
		return true;
	}

	private int getTemplatePreferImageSize() {
		try {
			JSONObject props = getProps();
			return props.getInt("preferImageSize");
		} catch (Exception ex) {

		}
		return 0;
	}

	@Override public JSONObject getProps() throws JSONException {
		// The properties are wrapped under "props" so the bridge returns an object, and they are
		// unwrapped below. A missing or non-object value raises JSONException.
		String script = String.format("{props: window.context.document._template.getTemplateProps()}");
		JSONObject ret = _bridge.invoke(script);
		return ret.getJSONObject("props");
	}

	/**
	 * This is the non-blocking variant: the same script goes to invokeCallback, and fn receives
	 * the reply as a String rather than a parsed JSONObject.
	 */
	public void getProps(ValueCallback<String> fn) throws Exception {
		String script = String.format("{props: window.context.document._template.getTemplateProps()}");
		_bridge.invokeCallback(script, fn);
	}

}
