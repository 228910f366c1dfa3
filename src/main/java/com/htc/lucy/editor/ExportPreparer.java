/*
 * Passes the owning HideViewRunnable's selected flag to its panel's onFinishEditListener through
 * onEnabledChanged, so the call can be posted.
 */
package com.htc.lucy.editor;

class ExportPreparer implements Runnable {
	final HideViewRunnable owner;
	ExportPreparer(HideViewRunnable owner) {
		this.owner = owner;
	}
    @Override
    public void run() {
    	// The delayed finish-edit call of HideViewRunnable.
    	owner.panel.onFinishEditListener.onEnabledChanged(owner.selected);
    }
}
