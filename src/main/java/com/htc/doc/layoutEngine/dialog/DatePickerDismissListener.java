/*
 * Reports the end of a date pick: on dismissal it reopens the shared handler to requests and sends
 * a message of type "dismiss" through the stored responder.
 */
package com.htc.doc.layoutEngine.dialog;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

class DatePickerDismissListener implements DialogInterface.OnDismissListener {
	final DatePickerEventListener owner;
	DatePickerDismissListener(DatePickerEventListener owner) {
		super();
		this.owner = owner;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Cleared first, since both event listeners ignore requests while this flag is true.
		owner.owner.pickerShowing = false;
		JSONObject result = new JSONObject();
		try {
			result.put("type", "dismiss");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		owner.owner.responder.invokeAsync(result);
	}
}
