/*
 * Dialog confirm handler that refreshes the buttons, may remove audio, then removes the owner
 * fragment's area and saves.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class RemoveConfirmListener implements DialogInterface.OnClickListener
{
	final DeleteClickListener2 owner;

	RemoveConfirmListener(DeleteClickListener2 deleteClickListener)
	{
		this.owner = deleteClickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		this.owner.refreshButtons();
		// removeAudioIfPresent runs only when a callback exists, and onAction fires only if it
		// returns true.
		if((this.owner.fragment.audioRemoveCallback != null) && (this.owner.fragment.removeAudioIfPresent()))
			this.owner.fragment.audioRemoveCallback.onAction();
		try
		{
			this.owner.fragment.changed = false;
			this.owner.fragment.areaConfig = null;
			this.owner.fragment.area.remove();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Runs even when the removal above threw.
		this.owner.fragment.saveEdits(false, true);
	}
}
