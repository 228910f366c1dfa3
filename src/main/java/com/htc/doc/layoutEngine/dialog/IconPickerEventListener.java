/*
 * Handles a requestIcon event. It stores the responder, reads category labels from the
 * account_category_items array and icon entries from the message's data array, and prepares an
 * AlertDialogBuilder holding an IconListAdapter. If no picker is showing, it either builds a
 * second builder with the limitation title, message and select_ok ids, or stores the builder's b()
 * result as the dialog and wires single choice with IconItemClickListener, then calls
 * onIconSelected.
 */
package com.htc.doc.layoutEngine.dialog;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.htc.doc.layoutEngine.api.AsyncResponder;
import com.htc.doc.layoutEngine.api.EventListener;
import com.htc.lib1.cc.widget.AlertDialogBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

class IconPickerEventListener implements EventListener {
	final IconPickerHandler owner;
	IconPickerEventListener(IconPickerHandler the) {
		super();
		this.owner = the;
	}
	@Override
	public void onEvent(JSONObject msg, AsyncResponder responder) {
		try {
			assert owner.callback != null;
			if (owner.callback == null) {
				return;
			}
			// Replaced even when the picker is already showing, so a later click answers the
			// newest request.
			owner.responder = responder;
			String[] category = owner.context.getResources().getStringArray(owner.callback.resolveId("account_category_items"));
			JSONArray items = msg.getJSONArray("data");
			JSONArray count = msg.getJSONArray("count");
			AlertDialogBuilder alertBuilder = new AlertDialogBuilder(owner.context);
			alertBuilder.a(new IconPickerCancelListener(this));
			final int size = items.length();
			ListAdapter adapter = new IconListAdapter(this, size, category, items);
			alertBuilder.a(adapter, null);
			alertBuilder.a(owner.callback.resolveId("account_add_category"));
			if (owner.dialogShowing == false) {
				// The count is a string inside the first object of the count array: "50" or more
				// takes the limitation branch, while "49" opens the picker.
				if (Integer.parseInt(count.getJSONObject(0).getString("count")) >= 50) {
					new AlertDialogBuilder(owner.context)
					.a(owner.callback.resolveId("limitation_dialog_title"))
					.b(owner.callback.resolveId("limitation_dialog_msg"))
					.a(owner.callback.resolveId("select_ok"), null)
					.b();
				} else {
					owner.dialog = alertBuilder.b();
					owner.dialogShowing = true;
					ListView dialogList = owner.dialog.a();
					dialogList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					dialogList.setOnItemClickListener(new IconItemClickListener(this, items));
				}
				if (owner.callback != null) {
					owner.callback.onIconSelected();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
