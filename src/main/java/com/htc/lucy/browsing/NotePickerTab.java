/*
 * Browsing tab used as a note picker: tapping a plain note returns its id to the calling activity
 * and finishes it, while tapping an entry of type 2 opens it and reloads the list. The action
 * bar's secondary text shows the picker title and empty grid slots are dimmed. Taps are ignored
 * while an edit action is active.
 */
package com.htc.lucy.browsing;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.htc.lucy.R;
import com.htc.lucy.datamodel.NoteRecord;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;

public class NotePickerTab extends BrowsingBaseTab
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mode = BrowsingMode.MODE_NOTES_PICKER;
	}

	@Override
	protected void initActionBar()
	{
		super.initActionBar();
		if(null != this.dropDownTitle)
		{
			this.dropDownTitle.setSecondaryText(activity.getResources().getString(R.string.note_picker_title));
			this.setupActionBarView();
		}
	}

	@Override
	protected View createContentView()
	{
		View view = super.createContentView();

		// The cast needs the base tab's adapter to be a NoteGridAdapter.
		if (null != adapter)
		{
			((NoteGridAdapter) adapter).setDimEmpty(true);
		}

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		if( EditAction.NONE == this.actionType )
		{
			NoteRecord record = null;
			if (null != adapter)
				record = (NoteRecord) adapter.getItem(position);
			if( null == record)
			{
				if(AppConfig.debugMode)
					Logger2.logDebug("Lucy", "[BrowsingPickerTab] onItemClick Notepicker get null from adapter");
				return;
			}

			// Types other than 1 and 2 are ignored.
			if (1 == record.getCount())
			{
				if(AppConfig.debugMode)
					Logger2.logDebug("Lucy", "[BrowsingPickerTab] onItemClick Notepicker return "+ record.getId());

				// A record with non-empty note text is refused with a warning toast and the picker
				// stays open.
				if (!TextUtils.isEmpty(record.getNote()))
					Toast.makeText(activity, this.getResources().getString(R.string.browsing_associated_warning),Toast.LENGTH_SHORT).show();
				else
				{
				Intent intent = new Intent();
				// The caller reads the chosen id from the "notepicker_id_result" extra.
				intent.putExtra("notepicker_id_result", record.getId());
				activity.setResult(android.app.Activity.RESULT_OK, intent);
				activity.finish();
				}
			}
			else if (2 == record.getCount())
			{
				this.tabIndex = record.getId();
				// Keeps the first visible position in pendingSelection before reloading the list
				// for the opened entry.
				this.pendingSelection = listView.getFirstVisiblePosition();
				this.setupActionBarView();
				startLoadingNotes();
			}
		}
	}
}
