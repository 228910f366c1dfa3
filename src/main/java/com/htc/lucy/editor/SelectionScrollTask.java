/*
 * Runs on its own thread: it waits 350 ms, then applies the saved cursor string through the helper
 * and scrolls to the selection. An interrupt only cuts the wait short.
 */
package com.htc.lucy.editor;

class SelectionScrollTask implements Runnable {

	final DocLoadCallback owner;

	final String text;

	SelectionScrollTask(DocLoadCallback owner, String text) {
		this.owner = owner;
		this.text = text;
	}

	@Override
	public void run() {
		EditorHelper helper;
		try {
			Thread.sleep(350L);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		if (this.text != null && (helper = this.owner.activity.mHelper) != null) {
			helper.setCursorPositionDetail(this.text);
			helper.document.getSelectionHelper().scrollToSelection();
		}
	}

}
