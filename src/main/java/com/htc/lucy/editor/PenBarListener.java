/*
 * Whenever the bar reports a change, stores its new value into the current type's settings through
 * resetPenProp.
 */
package com.htc.lucy.editor;

class PenBarListener implements PanelBarListener {
    final PenPanel panel;

    PenBarListener(PenPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onPanelChanged() {
        panel.resetPenProp(panel.getCurTypeIdx());
    }
}
