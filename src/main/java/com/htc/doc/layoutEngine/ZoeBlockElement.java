/*
 * Acts as an image block that can also report a video link, inheriting every other image read and
 * write.
 */
package com.htc.doc.layoutEngine;

import com.htc.doc.layoutEngine.api.ImageElement;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class ZoeBlockElement extends ImageBlockElement implements ImageElement {

	ZoeBlockElement(String id, Document.Bridge bridge) {
		super(id, bridge);
	}

	@Override public String type() {
		return "ZoeBlockElement";
	}

	public URL videoUrl() throws MalformedURLException, JSONException {

		// The value is read through the "result" wrapper. Text that is not a valid link raises
		// MalformedURLException.
		String script = String.format("{ result: BlockElement.getObject('#%s').videoUrl() }", _id);
		JSONObject obj = _bridge.invoke(script);
		return new URL(obj.getString("result"));
	}
}
