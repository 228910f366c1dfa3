/*
 * Finishes the landing activity, reached through the SendDataRunnable and SaveDocumentRunnable
 * chain that created it.
 */
package com.htc.lucy.editor;

class FinishActivityRunnable implements Runnable {
	final SendDataRunnable parent;

	FinishActivityRunnable(final SendDataRunnable _parent) {
		parent = _parent;
	}

	@Override
	public void run() {
		parent.parent.activity.finish();
	}
}
