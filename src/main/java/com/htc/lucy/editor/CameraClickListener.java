/*
 * Starts the camera flow once per listener: the first click sends the "camera" event to the
 * owner's area and then saves edits with both flags false.
 */
package com.htc.lucy.editor;

import android.view.View;

class CameraClickListener implements View.OnClickListener {
    final CollageEditLayout owner;
    /**
     * Set on the first click and never reset here, so later clicks on this same listener do
     * nothing.
     */
    boolean clicked;

    CameraClickListener(CollageEditLayout collageeditlayout) {
        owner = collageeditlayout;
        clicked = false;
    }

    @Override
    public void onClick(View view) {
        if (!clicked) {
            clicked = true;
            // The event is sent before the save starts.
            owner.area.triggerEvent("camera");
            owner.saveEdits(false, false);
        }
    }
}
