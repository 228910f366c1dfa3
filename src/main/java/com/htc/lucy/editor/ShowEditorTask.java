/*
 * Makes a reused editor visible again after the 700 ms hidden delay, if the view still exists.
 */
package com.htc.lucy.editor;

class ShowEditorTask implements Runnable {

	final DocLoadCallback owner;

	ShowEditorTask(DocLoadCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if(owner.activity.mEditorView != null){
			owner.activity.mEditorView.setAlpha(1.0f);
		}
	}

}
