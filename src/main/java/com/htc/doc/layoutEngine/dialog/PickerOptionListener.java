/*
 * Handles a tap in the camera-or-gallery dialog that PhotoPicker builds. Gallery taps go to
 * sendEmptyResult, and camera taps go to the UI's openCamera with the stored area and block ids.
 */
package com.htc.doc.layoutEngine.dialog;

import android.content.DialogInterface;

class PickerOptionListener implements DialogInterface.OnClickListener {
    final PhotoPicker owner;
    final String[]   options;
    final String   cameraLabel;
    final String   galleryLabel;
    final String   areaId; 
    final String   cameraBlockId;
    /**
     * Set on the first click, so any further clicks on the same dialog are ignored.
     */
    private boolean  handled;

    PickerOptionListener(PhotoPicker owner, String[] options, String galleryLabel, String cameraLabel, 
            String areaId, String cameraBlockId) {
        this.owner = owner;
        this.options = options;
        this.cameraLabel = cameraLabel;
        this.galleryLabel = galleryLabel;
        this.areaId = areaId;
        this.cameraBlockId = cameraBlockId;
        handled = false;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!handled) {
            handled = true;
            dialog.dismiss();

            // An index at or past the end of options is ignored once the dialog is dismissed.
            if (which >= options.length) {
                return;
            }

            String item = options[which];
            // Items are compared by label, so the order of options does not matter.
            if (item.equals(galleryLabel)) {
                if (owner.pickerUi != null) {
                    owner.sendEmptyResult();
                }
            } 
            else if (item.equals(cameraLabel)) {
                if (owner.pickerUi != null) {
                    owner.pickerUi.openCamera(areaId, cameraBlockId);
                }
            } 
        }
    }
}
