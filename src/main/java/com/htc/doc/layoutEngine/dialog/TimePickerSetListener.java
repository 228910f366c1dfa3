/*
 * Converts each onTimeChanged callback into an "onTimeSet" message with hour and minute, sent
 * through the responder last stored on the shared handler; themeCode is not forwarded.
 */
package com.htc.doc.layoutEngine.dialog;

import com.htc.lib1.cc.widget.HtcTimePicker;
import com.htc.lib1.cc.widget.TimePickerCallback;

import org.json.JSONException;
import org.json.JSONObject;

class TimePickerSetListener implements TimePickerCallback {
	final TimePickerEventListener owner;
	TimePickerSetListener(TimePickerEventListener owner) {
		super();
		this.owner = owner;
	}
	@Override
	public void onTimeChanged(HtcTimePicker view, int hourOfDay, int minute, int themeCode) {
		JSONObject result = new JSONObject();
		try {
			result.put("type", "onTimeSet");
			result.put("hour", hourOfDay);
			result.put("minute", minute);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent on every call, while pickerShowing is left for the dismiss listener to clear.
		owner.owner.responder.invokeAsync(result);
	}
}
