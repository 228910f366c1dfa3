/*
 * Finishes the activity; ApplyTemplateRunnable posts it to the UI thread when mBase is null.
 */
package com.htc.lucy.editor;

class FinishFallbackRunnable implements Runnable {
	
	final ApplyTemplateRunnable outer;

	FinishFallbackRunnable(final ApplyTemplateRunnable outer) {
        this.outer = outer;
    }
	
	@Override
    public void run() {
        outer.activity.finish();
    }
}
