/*
 * Turns line editing back on in the document's area helper unless the activity is finishing. Any
 * exception is logged and dropped.
 */
package com.htc.lucy.editor;

class EnableLineEditingDelayedTask implements Runnable {

	final LandingActivity activity;

	EnableLineEditingDelayedTask(LandingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			if(!this.activity.isFinishing())
			activity.mHelper.document.getAreaHelper().disableLineEditing(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
