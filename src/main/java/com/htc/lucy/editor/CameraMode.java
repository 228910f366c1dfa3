/*
 * Lists the editor's camera modes; MODE_NONE turns off orientation handling.
 */
package com.htc.lucy.editor;

enum CameraMode {
    MODE_NONE,
    MODE_TAKE_PICTURE,
    MODE_HTC_CAMERA
}
