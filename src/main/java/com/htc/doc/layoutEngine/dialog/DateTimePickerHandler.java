/*
 * Owns the state shared by the date and time listeners: the context, one pickerShowing flag, the
 * last responder and an optional shown callback. The constructor casts the Document2 to
 * EventBridge and registers dateInput/requestDate and timeInput/requestTime listeners;
 * unregisterListeners clears both by passing null.
 */
package com.htc.doc.layoutEngine.dialog;

import android.content.Context;

import com.htc.doc.layoutEngine.api.AsyncResponder;
import com.htc.doc.layoutEngine.api.Document2;
import com.htc.doc.layoutEngine.api.EventBridge;

public class DateTimePickerHandler {
	Context context;
	private EventBridge bridgeView;
	/**
	 * A single flag for both pickers, so a date request is ignored while a time picker is up and
	 * vice versa.
	 */
	boolean pickerShowing;
	PickerShownCallback listener;

	AsyncResponder responder;
	public DateTimePickerHandler(Context context, Document2 baseWebView) {
		super();
		assert baseWebView != null;
		pickerShowing = false;
		this.context = context;
		bridgeView = (EventBridge) baseWebView;
		registerListeners();
	}

	public void setListener(PickerShownCallback listener) {
		this.listener = listener;
	}

	public void unregisterListeners() {
		bridgeView.setOnEventListener("dateInput", "requestDate", null);
		bridgeView.setOnEventListener("timeInput", "requestTime", null);
	}

	public void registerListeners() {
		bridgeView.setOnEventListener("dateInput", "requestDate", new DatePickerEventListener(this));
		bridgeView.setOnEventListener("timeInput", "requestTime", new TimePickerEventListener(this));
	}

}
