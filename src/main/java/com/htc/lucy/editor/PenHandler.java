/*
 * Handles messages on the looper of the thread that built it, since it uses the no-argument
 * Handler constructor. what 0 copies the panel's pen property into the layer and reports it
 * through onPenInput; what 1 rebinds the pool's current draw view. Other codes do nothing, and
 * every message is dropped while the layer has no pen panel.
 */
package com.htc.lucy.editor;

import android.os.Handler;
import android.os.Message;

import com.htc.lucy.util.Logger2;

class PenHandler extends Handler {
    final PenLayer penView;
    PenHandler(PenLayer view) {
        penView = view;
    }

    @Override
    public void handleMessage(final Message msg) {
        if (null == msg) {
            Logger2.logError("HtcPEN", "PenHandler():msg = NULL");
            return;
        }

        if (null == penView.penPanel) {
            Logger2.logError("HtcPEN", "mPenPanel = NULL");
            return;
        }

        switch (msg.what) {
        case 0x0:
            // sync brush property
            penView.syncPenProperty();

            // send onPenInput()
            penView.penCallback.onPenInput(penView.penProperty);
            break;
        case 0x1:
            penView.updateEditingArea2(FlattenMode.FLATTEN_DEFAULT);
            break;
        }
        return;
    }
}
