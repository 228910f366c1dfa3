/*
 * Converts each a(...) callback from aq into an "onDateSet" message carrying year, month and date,
 * sent through the responder last stored on the shared handler.
 */
package com.htc.doc.layoutEngine.dialog;

import com.htc.lib1.cc.widget.HtcDatePicker;
import com.htc.lib1.cc.widget.aq;

import org.json.JSONException;
import org.json.JSONObject;

class DatePickerSetListener implements aq {
	final DatePickerEventListener owner;
	DatePickerSetListener(DatePickerEventListener owner) {
		super();
		this.owner = owner;
	}
	@Override
	public void a(HtcDatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
		JSONObject result = new JSONObject();
		try {
			result.put("type", "onDateSet");
			result.put("year", year);
			result.put("month", monthOfYear);
			result.put("date", dayOfMonth);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// pickerShowing is left unchanged here; the dismiss listener clears it.
		owner.owner.responder.invokeAsync(result);
	}
}
