/*
 * Clears the document's selection range and then turns off line editing. If either call throws,
 * the exception is logged and the rest is skipped.
 */
package com.htc.lucy.editor;

class RemoveSelectionDelayedTask implements Runnable {

	final LandingActivity activity;

	RemoveSelectionDelayedTask(LandingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			activity.mHelper.document.getSelectionHelper().removeSelectionRange();
			activity.mHelper.document.getAreaHelper().disableLineEditing(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
