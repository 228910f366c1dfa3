/*
 * Watches search field edits and, in search mode, updates the empty-result text, the clear icon
 * and the note search on each change.
 */
package com.htc.lucy.browsing;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {
	final BrowsingNotesTab tab;
	SearchTextWatcher(BrowsingNotesTab tab){
		this.tab = tab;
	}
	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {

		// Outside SEARCH mode, edits are ignored entirely.
		if (tab.actionType == EditAction.SEARCH) {
			String terms = s.toString();
			// Empty text clears the empty-state message and hides the clear icon; any text shows
			// the no-result message and the clear icon.
			if (TextUtils.isEmpty(terms)) {
				tab.clearEmptyText();
				if(tab.actionBarSearch != null){
					tab.actionBarSearch.setClearIconVisibility(View.INVISIBLE);
				}
			} else {
				tab.showNoResult();
				if(tab.actionBarSearch != null){
					tab.actionBarSearch.setClearIconVisibility(View.VISIBLE);
				}
			}
			// The search runs for empty text as well, so clearing the field re-runs the search
			// with "".
			tab.searchNotes(terms);
		}
	}
}
