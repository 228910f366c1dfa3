/*
 * Syncs document editing with the pen mode on the looper of the thread that creates it. For what 3
 * or 4 with arg1 5, draw mode clears the selection and disables line editing, while write mode
 * re-enables line editing. For what 10000 it reapplies the pen panel's current pen properties when
 * the panel exists. Other messages are ignored.
 */
package com.htc.lucy.editor;

import android.os.Handler;
import android.os.Message;

class PenModeHandler extends Handler {
    final LandingActivity activity;

    PenModeHandler(LandingActivity activity) {
        super();
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        if (msg.what == 3) {
            // Both message kinds take identical branches; any mode other than draw or write
            // changes nothing.
            if (msg.arg1 == 5) {
                if (activity.mPenView.getPenMode() == PenMode.DRAW) {
                    try {
                        activity.mHelper.document.getSelectionHelper().removeSelectionRange();
                        activity.mHelper.document.getAreaHelper().disableLineEditing(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (activity.mPenView.getPenMode() == PenMode.WRITE) {
                    // This call is outside the try, so an exception from it propagates out of
                    // handleMessage.
                    activity.mHelper.document.getAreaHelper().disableLineEditing(false);
                }
            }
        } else if (msg.what == 4) {
            if (msg.arg1 == 5) {
                if (activity.mPenView.getPenMode() == PenMode.DRAW) {
                    try {
                        activity.mHelper.document.getSelectionHelper().removeSelectionRange();
                        activity.mHelper.document.getAreaHelper().disableLineEditing(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (activity.mPenView.getPenMode() == PenMode.WRITE) {
                    activity.mHelper.document.getAreaHelper().disableLineEditing(false);
                }
            }
        } else if (msg.what == 10000 && activity.mPenPanel != null) {
            activity.mPenPanel.applyPen(null, activity.mPenPanel.getCurPenProp());
        }
    }
}
