/*
 * Receives browsing outcomes: a result, close, title changes, a chosen note, cancel and selected
 * item indices.
 */
package com.htc.lucy.browsing;

import java.util.ArrayList;

public interface BrowsingCallback
{

	void onResult(Object result);

	void onClose();

	void onTitleChanged(String title);

	void onNoteSelected(EditAction selectedNote);

	void onCancel();

	void onItemsSelected(ArrayList<Integer> selectedItem);

}
