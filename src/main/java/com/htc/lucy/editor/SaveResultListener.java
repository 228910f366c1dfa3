/*
 * Same shape as SaveCallback: receives whether a save went through.
 */
package com.htc.lucy.editor;

public interface SaveResultListener {
	void onResult(boolean saved);
}
