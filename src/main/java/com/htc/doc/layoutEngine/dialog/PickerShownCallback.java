/*
 * Notified by the date and time listeners right after calling show() on a new picker.
 */
package com.htc.doc.layoutEngine.dialog;

public interface PickerShownCallback {
	public void onPickerShown();
}
