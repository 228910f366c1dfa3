/*
 * Host-side UI that the photo picker calls to resolve resource ids by name, check photo capacity,
 * open the camera and show the option list.
 */
package com.htc.doc.layoutEngine.dialog;

import android.content.DialogInterface;

import com.htc.doc.layoutEngine.api.IdResolver;

public interface PhotoPickerUi extends IdResolver {
    boolean canAddPhotos(int amount);
    void openCamera(String areaId, String cameraBlockId);
    void showOptions(String[] options, DialogInterface.OnClickListener optionListener, DialogInterface.OnCancelListener cancelListener);
}
