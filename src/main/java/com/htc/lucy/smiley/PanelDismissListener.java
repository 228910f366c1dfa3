/*
 * Dismiss hook that notifies the panel's callback, if one is set, and then calls the panel's h().
 */
package com.htc.lucy.smiley;

import com.htc.lib1.cc.widget.do_;

class PanelDismissListener implements do_ {

	final SmileyPanel panel;

	PanelDismissListener(SmileyPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onDismiss() {
		if (panel.callback != null) {
			panel.callback.onPanelDismissed();
		}
		panel.h();
	}

}
