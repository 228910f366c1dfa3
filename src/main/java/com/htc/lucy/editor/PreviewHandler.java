/*
 * Redraws the panel's stroke preview on MSG_UPDATE_PREVIEW, building fresh settings from the type
 * grid, the color grid and the bar rather than from penProps.
 */
package com.htc.lucy.editor;

import android.os.Handler;
import android.os.Message;

import com.htc.lucy.pen.BrushSettings;

class PreviewHandler extends Handler {
    final PenPanel panel;

    PreviewHandler(PenPanel panel) {
        this.panel = panel;
    }

    public void handleMessage(Message msg) {
        // Other message codes are ignored.
        if (msg.what == PenPanel.MSG_UPDATE_PREVIEW) {
            this.panel.strokePreview.setPenProperty(new BrushSettings(this.panel.getPenTypeIdx(),
                    this.panel.getPenColorIdx(), this.panel.getPenBolder(), this.panel.getContext().getResources()));
            this.panel.strokePreview.invalidate();
        }
    }
}
