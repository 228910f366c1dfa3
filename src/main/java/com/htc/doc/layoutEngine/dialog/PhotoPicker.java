/*
 * Serves the document's requestPhoto events, keeping at most one request open at a time in
 * pendingCallback. PhotoRequestHandler fills pendingCallback and limit, then shows a
 * camera-or-gallery choice through the PhotoPickerUi, opens the camera, or answers at once. The UI
 * host later finishes the request with sendPhotoList or sendCancel. Each method that answers also
 * clears pendingCallback, so the next request is accepted.
 */
package com.htc.doc.layoutEngine.dialog;

import android.content.Context;

import com.htc.doc.layoutEngine.api.AsyncResponder;
import com.htc.doc.layoutEngine.api.Document2;
import com.htc.doc.layoutEngine.api.EventBridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoPicker {
    private Context context;
    private EventBridge eventTarget;
    /**
     * Photo count from the current request, capped at 4 by PhotoRequestHandler and passed to
     * canAddPhotos.
     */
    int limit;
    PhotoPickerUi pickerUi;
    AsyncResponder pendingCallback;
    
    public PhotoPicker(Context context, Document2 document, PhotoPickerUi caller) {
        this.context = context;
        // With no document, eventTarget stays null and binding or unbinding does nothing.
        if (document != null) {
            this.eventTarget = (EventBridge) document;
        }
        
        this.pickerUi = caller;
        bindPhotoRequest();
    }
    
    public void unbindPhotoRequest() {
        if (eventTarget != null) {
            eventTarget.setOnEventListener("photoPicker", "requestPhoto", null);
        }
    }
    
    public void sendPhotoList(JSONArray list) {
        JSONObject result = new JSONObject();
        try {
            result.put("list", list);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        // With no open request the list is dropped.
        if (pendingCallback != null) {
            pendingCallback.invokeAsync(result);
            pendingCallback = null;
        }
    }
    
    public void sendCancel(boolean isCamera) {
        // Answers only an open request and clears it afterwards.
        if (pendingCallback != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("cameraMode", true);
                result.put("cancel", isCamera);
                result.put("list", new JSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pendingCallback.invokeAsync(result);
            pendingCallback = null;
        }
    }
    
    final void sendEmptyResult() {
        // Answers with an empty object only when the UI reports that limit more photos can be
        // added; otherwise nothing is sent and the request stays open.
        if (pickerUi != null && pickerUi.canAddPhotos(limit) && pendingCallback != null) {
            pendingCallback.invokeAsync(new JSONObject());
            pendingCallback = null;
        }
    }
    
    final void showPickerOptions(String areaId, String cameraBlockId) {
        assert(pickerUi != null);
        if (pickerUi != null) {
            String cameraStr = context.getString(pickerUi.resolveId("option_from_camera"));
            String galleryStr = context.getString(pickerUi.resolveId("option_from_gallery_simple"));
            // Camera is listed first and gallery second; PickerOptionListener matches the tapped
            // entry by its label, not its position.
            String[] options = new String[] { cameraStr, galleryStr };
            PickerOptionListener listener = new PickerOptionListener(this, options, galleryStr, 
                    cameraStr, areaId, cameraBlockId);
            PickerCancelListener cancelListener = new PickerCancelListener(this);
            if (pickerUi != null) {
                pickerUi.showOptions(options, listener, cancelListener);
            }
        } 
    }
    
    public void bindPhotoRequest() {
        if (eventTarget != null) {
            eventTarget.setOnEventListener("photoPicker", "requestPhoto", new PhotoRequestHandler(this));
        }
    }
}
