/*
 * Dialog cancel handler that only asks the owning delete listener to refresh its buttons, ignoring
 * the dialog and the button code.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class CancelClickListener2 implements DialogInterface.OnClickListener
{
	final DeleteClickListener2 owner;

	CancelClickListener2(DeleteClickListener2 deleteClickListener)
	{
		this.owner = deleteClickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int param)
	{
		this.owner.refreshButtons();
	}
}
