/*
 * Unless the activity is finishing, switches the pen to write mode. It shows the pen panel at the
 * view, applies the font size from FontSizeUpdateTask, turns off editor pen writing mode, resumes
 * presenting and refreshes the toolbar.
 */
package com.htc.lucy.editor;

class ToolBarUpdateTask implements Runnable {

	final FontSizeUpdateTask parent;

	final int fontSize;

	ToolBarUpdateTask(FontSizeUpdateTask parent, int fontSize) {
		this.parent = parent;
		this.fontSize = fontSize;
	}

	@Override
	public void run() {
		if(!this.parent.activity.isFinishing()){
			this.parent.activity.mPenView.setPenMode(PenMode.WRITE);
			this.parent.activity.mPenView.setActivate(true);
			this.parent.activity.mPenPanel.showPanelAt(this.parent.view, PenMode.WRITE);
			this.parent.activity.mPenView.setFontSize(this.fontSize);
			this.parent.activity.mEditorView.setPenWritingMode(false);
			this.parent.activity.mHelper.document.startPresent();
			this.parent.activity.updateToolBar(this.parent.view);
		}
	}

}
