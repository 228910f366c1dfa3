/*
 * Delayed redraw of the editor view, posted 700 ms after content loads.
 */
package com.htc.lucy.editor;

class InvalidateEditorTask implements Runnable {

	final DocLoadCallback owner;

	InvalidateEditorTask(DocLoadCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.mEditorView.invalidate();
	}

}
