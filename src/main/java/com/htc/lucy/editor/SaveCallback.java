package com.htc.lucy.editor;

/**
 * Called with whether the note was saved.
 */
public interface SaveCallback {
	void onSaved(boolean saved);
}
