package com.htc.lucy.editor;

/**
 * Notified with whether edits are present when the state changes.
 */
public interface StateChangeListener {
	void onStateChanged(boolean hasEdits);
}
