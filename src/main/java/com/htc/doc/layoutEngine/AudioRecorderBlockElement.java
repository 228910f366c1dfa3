/*
 * Wraps an audio-recording block element, adding a URL getter and a title setter that address
 * BlockElement.getObject by id over the bridge.
 */
package com.htc.doc.layoutEngine;

import com.htc.doc.layoutEngine.api.LinkElement;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class AudioRecorderBlockElement extends UnknownBlockElement implements LinkElement {
	AudioRecorderBlockElement(String id, Document.Bridge bridge) {
		super(id, bridge);
	}

	@Override
	public String type() {
		// This exact string is the script type that AreaHelper maps to this class.
		return "AudioRecordBlockElement";
	}

	@Override
	public URL url() throws MalformedURLException, JSONException {	
		JSONObject result = this._bridge.invoke(String.format("{ result: BlockElement.getObject('#%s').url() }", this._id));
		// Throws MalformedURLException if the stored string is not a valid URL.
		return new URL(result.getString("result"));
	}

	@Override
	public void title(String title) {		
		this._bridge.invokeAsync(String.format("BlockElement.getObject('#%s').title(%s);", this._id, JSONObject.quote(title)));
	}
}
