/*
 * Told after a save attempt whether the note was saved.
 */
package com.htc.lucy.editor;

public interface SaveCallback {
	void onResult(boolean saved);
}
