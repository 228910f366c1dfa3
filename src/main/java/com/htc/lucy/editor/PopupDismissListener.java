package com.htc.lucy.editor;

import com.htc.lib1.cc.widget.do_;

class PopupDismissListener implements do_ {
    final PenSettingPopup owner;

    PopupDismissListener(PenSettingPopup penSettingPopup) {
        owner = penSettingPopup;
    }

    @Override
    public void onDismiss() {
        // however the popup went away, the next showPanelAt opens it again
        owner.setPopupState(PopupState.CLOSE);
        // Notifies the UI handler of the dismissal. Nothing is sent while no handler is set.
        if (owner.mUIHandler != null) {
            owner.mUIHandler.sendEmptyMessage(10000);
        }
    }
}
