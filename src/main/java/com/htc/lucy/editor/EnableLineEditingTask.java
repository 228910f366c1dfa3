/*
 * Turns line editing back on with no finishing check. Exceptions, including one from a missing
 * helper, are logged and dropped.
 */
package com.htc.lucy.editor;

class EnableLineEditingTask implements Runnable {

	final LandingActivity activity;

	EnableLineEditingTask(LandingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			activity.mHelper.document.getAreaHelper().disableLineEditing(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
