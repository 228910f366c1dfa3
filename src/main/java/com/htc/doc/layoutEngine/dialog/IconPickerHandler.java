/*
 * Holds the state shared by the icon picker listeners: context, a LayoutInflater built from it,
 * the id-resolving callback, the current ab dialog, the last responder and the dialogShowing flag.
 * The constructor casts the Document2 to EventBridge and registers an IconPickerEventListener for
 * iconPicker/requestIcon; unregisterListener removes it by passing null.
 */
package com.htc.doc.layoutEngine.dialog;

import android.content.Context;
import android.view.LayoutInflater;

import com.htc.doc.layoutEngine.api.AsyncResponder;
import com.htc.doc.layoutEngine.api.Document2;
import com.htc.doc.layoutEngine.api.EventBridge;
import com.htc.lib1.cc.widget.ab;

public class IconPickerHandler{
	Context context;
	ab dialog ;
	AsyncResponder responder;
	IconPickerCallback callback;
	private EventBridge bridgeView;
	LayoutInflater inflater;
	boolean dialogShowing;
	public IconPickerHandler(Context context, Document2 baseWebView,IconPickerCallback callback) {
		super();
		assert baseWebView != null;
		this.context = context;
		bridgeView = (EventBridge) baseWebView;
		inflater = LayoutInflater.from(this.context);
		dialogShowing = false;
		this.callback = callback;
		registerListener();
	}

	public void unregisterListener() {
		bridgeView.setOnEventListener("iconPicker", "requestIcon", null);
	}

	public void registerListener() {
		bridgeView.setOnEventListener("iconPicker", "requestIcon", new IconPickerEventListener(this));
	}
}
