/*
 * Builds the icon picker rows. Each getView inflates a new common_iconpicker layout, sets its
 * category text from categories by position, decodes the bitmap at the item's path from the app
 * assets, passes the item's colour to the row and checks the radio button when the item's selected
 * is "true". The row count is fixed at construction and observers are not kept.
 */
package com.htc.doc.layoutEngine.dialog;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcRadioButton;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

class IconListAdapter implements ListAdapter {
	final IconPickerEventListener owner;
	/**
	 * Equals items.length(); categories needs at least this many entries, since getView indexes it
	 * by position.
	 */
	final int count;
	final String[] categories;
	final JSONArray items;
	IconListAdapter(IconPickerEventListener owner, int count, String[] categories, JSONArray items) {
		super();
		this.owner = owner;
		this.count = count;
		this.categories = categories;
		this.items = items;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		assert owner.owner.callback != null;
		// Without a callback no ids resolve, so the recycled view, possibly null, is returned
		// unfilled.
		if (owner.owner.callback == null) {
			return convertView;
		}
		View myView = null;
		myView = owner.owner.inflater.inflate(owner.owner.callback.resolveId("common_iconpicker"), null);
		HtcListItem iconpicker_listitem = (HtcListItem) myView.findViewById(owner.owner.callback.resolveId("iconpicker_listitem"));
		ImageView iconpicker_icon = (ImageView) myView.findViewById(owner.owner.callback.resolveId("iconpicker_icon"));
		HtcListItem1LineCenteredText iconpicker_category = (HtcListItem1LineCenteredText) myView.findViewById(owner.owner.callback.resolveId("iconpicker_category"));
		HtcRadioButton itemRadio = (HtcRadioButton) myView.findViewById(owner.owner.callback.resolveId("iconpicker_radio"));
		try {
			iconpicker_category.setText(categories[position]);
			// Every "./" is removed, so "./icons/a.png" becomes "icons/a.png", relative to the
			// assets root.
			String path = items.getJSONObject(position).getString("path").replace("./", "");
			String color = items.getJSONObject(position).getString("color");
			String selected = items.getJSONObject(position).getString("selected");
			InputStream in = owner.owner.context.getAssets().open(path);
			Bitmap bm;
			// The stream is closed even if decoding throws.
			try {
				bm = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			iconpicker_listitem.setColorBarEnabled(true);
			iconpicker_listitem.a(Color.parseColor(color), false,
					true);
			iconpicker_listitem.setFirstComponentAlign(true);
			// Boolean.parseBoolean is true only for "true", ignoring case; otherwise the radio
			// keeps its inflated state.
			if (Boolean.parseBoolean(selected)) {
				itemRadio.setChecked(true);
			}
			iconpicker_icon.setImageBitmap(bm);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return myView;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}
}
