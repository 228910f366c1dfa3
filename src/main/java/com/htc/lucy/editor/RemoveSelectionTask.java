/*
 * Removes the selection range, then disables line editing. An exception from either step is
 * printed and stops any remaining step.
 */
package com.htc.lucy.editor;

class RemoveSelectionTask implements Runnable {

	final LandingActivity activity;

	RemoveSelectionTask(LandingActivity activity) {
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
