/*
 * Handles requestPhoto by recording the responder on the PhotoPicker and reading areaId,
 * cameraBlockId, option and limit from the event's data object. It then dispatches by option to
 * the choice dialog, the camera, or an immediate empty answer.
 */
package com.htc.doc.layoutEngine.dialog;

import com.htc.doc.layoutEngine.api.AsyncResponder;
import com.htc.doc.layoutEngine.api.EventListener;

import org.json.JSONObject;

class PhotoRequestHandler implements EventListener {
    final PhotoPicker owner;
    
    PhotoRequestHandler(PhotoPicker owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(JSONObject data, AsyncResponder responder) {
        try {
            // a request is already pending: answer this one with an empty result
            if (owner.pendingCallback != null) {
                responder.invokeAsync(new JSONObject());
            }
            else {
                // Stored before parsing, so the catch below can find and answer it if parsing
                // fails.
                owner.pendingCallback = responder;
                JSONObject requestData = data.getJSONObject("data");
                String areaId = requestData.getString("areaId");
                String cameraBlockId = requestData.getString("cameraBlockId");
                String option = requestData.getString("option");
                owner.limit = requestData.getInt("limit");
                // A limit above 4 is capped, for example 10 becomes 4; smaller values pass
                // unchanged.
                if (owner.limit > 4) {
                    owner.limit = 4;
                }
                // option is matched ignoring case.
                if (option.equalsIgnoreCase("default")) {
                    owner.showPickerOptions(areaId, cameraBlockId);
                }
                else if (option.equalsIgnoreCase("camera")) {
                    if (owner.pickerUi != null) {
                        owner.pickerUi.openCamera(areaId, cameraBlockId);
                    }
                }
                else if (option.equalsIgnoreCase("gallery")) {
                    owner.sendEmptyResult();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // Only the responder stored by this call is cleared and answered, so a request that
            // was already open when this one arrived stays open.
            if (owner.pendingCallback == responder) {
                owner.pendingCallback = null;
                try {
                    responder.invokeAsync(new JSONObject());
                }
                catch (Exception ignored) {
                }
            }
        }
    }
}
