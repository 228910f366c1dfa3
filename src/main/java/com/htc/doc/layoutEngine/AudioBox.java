/*
 * Drives an audiobox widget found by element id, reading its URL, duration and play state and
 * sending commands to it. Reads use the blocking _bridge.invoke and the reply's "result" field.
 * Writes and commands go through invokeAsync and do not wait.
 */
package com.htc.doc.layoutEngine;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioBox implements com.htc.doc.layoutEngine.api.AudioBox{
	protected String _id;
	protected Document.Bridge _bridge;
	
	AudioBox(String id, Document.Bridge bridge) {
		assert(id != null);
		assert(bridge != null);
		this._id = id;
		this._bridge = bridge;
	}
	
	@Override
	public String id() {
		return this._id;
	}

	@Override
	public URL url() throws MalformedURLException, JSONException {
		JSONObject result = this._bridge.invoke(String.format("{ result: $('#%s').audiobox('url') }", this._id));
		String str = result.getString("result");
		// An empty or missing URL string yields null instead of a MalformedURLException.
		return TextUtils.isEmpty(str)? null : new URL(str);
	}

	@Override
	public void url(URL url) {
		// The URL's text is JSON-quoted so it reaches the script as one escaped string literal.
		this._bridge.invokeAsync(String.format("$('#%s').audiobox('url', %s);", this._id, JSONObject.quote(url.toString())));
		
	}

	public int duration() throws JSONException {
		JSONObject result = this._bridge.invoke(String.format("{ result: $('#%s').audiobox('duration') }", this._id));
		return result.getInt("result");
	}

	@Override
	public void duration(int sec) {
		// The seconds are sent as a quoted string, for example '90', not as a number. Locale.US
		// keeps the digits ASCII.
		String expression = String.format(Locale.US, "$('#%s').audiobox('duration', '%d');", this._id, sec);
		this._bridge.invokeAsync(expression);
	}

	@Override
	public void clear() {
		this._bridge.invokeAsync(String.format("$('#%s').audiobox('clear');", this._id));
	}

	@Override
	public boolean isPlayMode() throws JSONException {
		JSONObject result = this._bridge.invoke(String.format("{ result: $('#%s').audiobox('isPlayMode') }", this._id));
		return result.getBoolean("result");		
	}

	@Override
	public void startPlayMode() {
		this._bridge.invokeAsync(String.format("$('#%s').audiobox('startPlayMode');", this._id));		
	}	
}
