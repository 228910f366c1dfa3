/*
 * Callback for a single string result; NoteTaskManager keeps one as its callback.
 */
package com.htc.lucy.util;

public interface StringListener {
	void onResult(String value);
}
