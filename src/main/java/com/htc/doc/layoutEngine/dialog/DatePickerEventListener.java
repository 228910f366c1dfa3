/*
 * Handles a requestDate event: if neither picker is showing, it stores the responder, builds an ao
 * from date.year, date.month and date.date with a DatePickerSetListener, attaches a
 * DatePickerDismissListener, calls show(), sets pickerShowing and notifies the optional
 * PickerShownCallback.
 */
package com.htc.doc.layoutEngine.dialog;

import com.htc.doc.layoutEngine.api.AsyncResponder;
import com.htc.doc.layoutEngine.api.EventListener;
import com.htc.lib1.cc.widget.ao;

import org.json.JSONObject;

class DatePickerEventListener implements EventListener {
	final DateTimePickerHandler owner;
	DatePickerEventListener(DateTimePickerHandler date) {
		this.owner = date;
	}
	@Override
	public void onEvent(JSONObject msg, AsyncResponder responder) {
		try {
			if (owner.pickerShowing == false) {
				owner.responder = responder;
				int year = msg.getJSONObject("date").getInt("year");
				int month = msg.getJSONObject("date").getInt("month");
				int day = msg.getJSONObject("date").getInt("date");
				ao dateDialog = new ao(owner.context, new DatePickerSetListener(this), year, month, day);
				dateDialog.setOnDismissListener(new DatePickerDismissListener(this));
				dateDialog.show();
				owner.pickerShowing = true;
				if (owner.listener != null) {
					owner.listener.onPickerShown();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
