/*
 * Posted back after a page is rendered. It marks the controller as needing launch and continues
 * the export.
 */
package com.htc.lucy.exporter;

class ShareFinishTask implements Runnable {
	ShareFinishTask(ShareRenderTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.owner.controller.needsLaunch = true;
		owner.owner.controller.continueExport();
	}

	final ShareRenderTask owner;
}
