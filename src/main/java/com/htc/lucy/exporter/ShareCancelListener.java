package com.htc.lucy.exporter;

/**
 * Called when the progress dialog is cancelled or the share chooser reports a cancel.
 */
public interface ShareCancelListener {
	/*
	* Called when the user cancels the share.
	*/
	public abstract void onShareCancelled();
}
