/*
 * Receives a result given as an array of booleans.
 */
package com.htc.lucy.editor;

public interface BoolArrayCallback {

	void onResult(boolean[] array);
}
