/*
 * Handles a requestTime event: if neither picker is showing, it stores the responder, builds a da
 * from time.hour and time.minute with a TimePickerSetListener and the value true, attaches a
 * TimePickerDismissListener, calls show(), sets pickerShowing and notifies the optional
 * PickerShownCallback.
 */
package com.htc.doc.layoutEngine.dialog;

import com.htc.doc.layoutEngine.api.AsyncResponder;
import com.htc.doc.layoutEngine.api.EventListener;
import com.htc.lib1.cc.widget.da;

import org.json.JSONObject;

class TimePickerEventListener implements EventListener {
	final DateTimePickerHandler owner;
	TimePickerEventListener(DateTimePickerHandler date) {
		super();
		this.owner = date;
	}
	@Override
	public void onEvent(JSONObject msg, AsyncResponder responder) {
		try {
			if (owner.pickerShowing == false) {
				owner.responder = responder;
				int hour = msg.getJSONObject("time").getInt("hour");
				int minute = msg.getJSONObject("time").getInt("minute");
				da dialog= new da(owner.context, new TimePickerSetListener(this), hour, minute, true);
				dialog.setOnDismissListener(new TimePickerDismissListener(this));
				dialog.show();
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
