/*
 * Callback pair for whether a capture finished or was cancelled.
 */
package com.htc.lucy.editor;

interface ActionListener {

	void onCaptured();

	void onCaptureCancelled();
}
