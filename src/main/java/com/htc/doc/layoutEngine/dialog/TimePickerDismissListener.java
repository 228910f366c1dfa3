/*
 * Ends a time pick: on dismissal it reopens the shared handler to date and time requests and sends
 * a message of type "dismiss" through the stored responder.
 */
package com.htc.doc.layoutEngine.dialog;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

class TimePickerDismissListener implements DialogInterface.OnDismissListener {
	final TimePickerEventListener owner;
	TimePickerDismissListener(TimePickerEventListener owner) {
		super();
		this.owner = owner;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		// This is the same flag the date listeners check and set.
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
