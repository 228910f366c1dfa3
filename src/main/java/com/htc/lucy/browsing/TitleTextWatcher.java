package com.htc.lucy.browsing;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the editable notebook title of the single notebook page: any edit marks the title
 * changed, and TitleEditCallback saves it.
 */
class TitleTextWatcher implements TextWatcher {
	final BrowsingNotesTab host;
	TitleTextWatcher(BrowsingNotesTab host){
		this.host = host;
	}
	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		host.titleUpdated = true;
	}
}
