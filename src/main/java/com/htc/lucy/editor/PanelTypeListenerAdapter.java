/*
 * Forwards a type selection from the pen panel to the owning popup's selection listener, and drops
 * it when no listener is set.
 */
package com.htc.lucy.editor;

class PanelTypeListenerAdapter implements PanelListener {
    final PenSettingPopup owner;

    PanelTypeListenerAdapter(PenSettingPopup penSettingPopup) {
        owner = penSettingPopup;
    }

    @Override
    public void onTypeSelected(int pos) {
        if (owner.selectionListener != null) {
            owner.selectionListener.onTypeSelected(pos);
        }
    }
}
