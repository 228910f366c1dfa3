/*
 * On cancel, clears dialogShowing so a later requestIcon can open the picker again; the responder
 * gets no message.
 */
package com.htc.doc.layoutEngine.dialog;

import android.content.DialogInterface;

class IconPickerCancelListener implements DialogInterface.OnCancelListener {
	final IconPickerEventListener owner;
	IconPickerCancelListener(IconPickerEventListener owner) {
		super();
		this.owner = owner;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		owner.owner.dialogShowing = false;
	}
}
