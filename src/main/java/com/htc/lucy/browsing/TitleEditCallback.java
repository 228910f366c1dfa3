package com.htc.lucy.browsing;

import android.text.TextUtils;

import com.htc.lucy.R;
import com.htc.lucy.util.StringListener;

class TitleEditCallback implements StringListener {
	final BrowsingNotesTab host;
	TitleEditCallback(BrowsingNotesTab host){
		this.host = host;
	}
	@Override
	public void onResult(String what) {
		// Acts only after a title edit. An empty entry falls back to the default notebook title,
		// which is both shown and stored. The flag is then cleared, and unusedFlag makes the page
		// return RESULT_OK so the caller reloads its lists.
		if (host.titleUpdated) {
			String tmpTitle = host.titleView.getText().toString();
			if (TextUtils.isEmpty(tmpTitle)) {
				tmpTitle = host.getResources().getString(R.string.notebook_default_title);
			}
			host.titleView.setText(tmpTitle);
			host.titleUpdated = false;
			host.noteData.updateTitle(tmpTitle);
			host.unusedFlag = true;
		}
	}
	
}
