/*
 * Wraps one audio block element in the script-side layout engine, addressed by its id through
 * BlockElement.getObject. Getters block on _bridge.invoke and read the "result" field of the
 * reply. Setters send a script with invokeAsync and return without a reply.
 */
package com.htc.doc.layoutEngine;

import com.htc.doc.layoutEngine.api.Media;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class AudioBlockElement extends OverlapBlockElement implements Media {
	AudioBlockElement(String id, Document.Bridge bridge) {
		super(id, bridge);
	}

	@Override
	public String type() {
		return "AudioBlockElement";
	}

	public URL url() throws MalformedURLException, JSONException {
		JSONObject result = this._bridge.invoke(String.format("{ result: BlockElement.getObject('#%s').url() }", this._id));
		// The URL constructor throws MalformedURLException when the returned string is not a valid
		// URL, such as an empty one.
		return new URL(result.getString("result"));
	}

	public int duration() throws JSONException {
		JSONObject result = this._bridge.invoke(String.format("{ result: BlockElement.getObject('#%s').duration() }", this._id));
		return result.getInt("result");
	}
	
	public void duration(int sec) {
		this._bridge.invokeAsync(String.format(Locale.US, "BlockElement.getObject('#%s').duration(%d);", this._id, sec));		
	}

	@Override
	public String durationText() throws Exception {
		JSONObject result = this._bridge.invoke(String.format("{ result: BlockElement.getObject('#%s').getDurationText() }", this._id));
		// A null bridge reply is turned into a plain Exception, so null is never returned.
		if(result == null) throw new Exception();			
		return result.getString("result");
	}

	@Override
	public String title() throws Exception {
		JSONObject result = this._bridge.invoke(String.format("{ result: BlockElement.getObject('#%s').title() }", this._id));	
		if(result == null) throw new Exception();			
		return result.getString("result");
	}
	
	public void title(String title) {
		// JSONObject.quote turns the title into a quoted, escaped string literal, so quotes or
		// backslashes in it cannot break the script.
		this._bridge.invokeAsync(String.format("BlockElement.getObject('#%s').title(%s);", this._id, JSONObject.quote(title)));
	}
}
