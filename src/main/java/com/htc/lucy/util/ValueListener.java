/*
 * Callback for a keyed result whose value type is chosen by the sender; NoteTaskManager passes one
 * to most of the tasks it starts.
 */
package com.htc.lucy.util;

public interface ValueListener {
	void onValue(String key, Object value);
}
