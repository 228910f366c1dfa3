/*
 * Handles a tap in the icon list: it leaves only the tapped row's radio button checked, sends that
 * item's type to the stored responder, clears dialogShowing and dismisses the stored dialog.
 */
package com.htc.doc.layoutEngine.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.htc.lib1.cc.widget.HtcRadioButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class IconItemClickListener implements AdapterView.OnItemClickListener {
	final IconPickerEventListener owner;
	final JSONArray items;
	IconItemClickListener(IconPickerEventListener owner, JSONArray items) {
		super();
		this.owner = owner;
		this.items = items;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		assert owner.owner.callback != null;
		// Without a callback no ids can be resolved, so the click is ignored.
		if (owner.owner.callback == null) {
			return;
		}
		final int size = items.length();
		for (int i=0; i<size; i++) {
			// getChildAt returns null past the last attached child, so those indexes are skipped.
			View vChild = parent.getChildAt(i);
			if (null != vChild) {
				HtcRadioButton itemRadio = (HtcRadioButton) vChild.findViewById(owner.owner.callback.resolveId("iconpicker_radio"));
				if (null != itemRadio) {
					itemRadio.setChecked(false);
				}
			}
		}
		((HtcRadioButton)v.findViewById(owner.owner.callback.resolveId("iconpicker_radio"))).setChecked(true);
		JSONObject result = new JSONObject();
		try {
			result.put("type", items.getJSONObject(position).getString("type"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		owner.owner.responder.invokeAsync(result);
		owner.owner.dialogShowing = false;
		owner.owner.dialog.dismiss();
	}
}
