/*
 * Runnable that, when run, restarts the share flow of the activity it was given.
 */
package com.htc.lucy.exporter;

class ActivityRefreshTask implements Runnable {
	ActivityRefreshTask(NoteExporterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.restartShare();
	}

	final NoteExporterActivity activity;
}
