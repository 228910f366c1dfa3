package com.htc.lucy.editor;

class ExportPreparer implements Runnable {
	final HideViewRunnable owner;
	ExportPreparer(HideViewRunnable owner) {
		this.owner = owner;
	}
    @Override
    public void run() {
    	// Applies the owner's stored visibility to its panel view.
    	owner.panel.view.setVisible(owner.visible);
    }
}
