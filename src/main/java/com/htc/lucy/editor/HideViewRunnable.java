/*
 * Closes a collage edit panel: it hides the style container, reports the selected state to the
 * finish-edit listener, and leaves the panel locked with no edit state. The listener call is
 * deferred through ExportPreparer when a selected image exists and animation is on.
 */
package com.htc.lucy.editor;

import android.view.View;

class HideViewRunnable implements Runnable {
    final boolean selected;
    final boolean animate;
    final CollageEditLayout panel;

    HideViewRunnable(CollageEditLayout panel, boolean animate, boolean selected) {
        this.panel = panel;
        this.animate = animate;
        this.selected = selected;
    }

    @Override
    public void run() {
        if (panel.styleContainer != null) {
            panel.styleContainer.setVisibility(View.GONE);
        }
        if (panel.onFinishEditListener != null) {
            // With a selected image and animation, onEnabledChanged goes through ExportPreparer after
            // 300 ms; otherwise it is called now.
            if (panel.selectedImage != null && animate) {
                panel.selectedImage.postDelayed(new ExportPreparer(this), 300);
            } else {
                panel.onFinishEditListener.onEnabledChanged(selected);
            }
        }
        // Cleared after the listener is called or scheduled, so a deferred call runs with the
        // panel already locked.
        panel.editState = null;
        panel.locked = true;
    }
}
