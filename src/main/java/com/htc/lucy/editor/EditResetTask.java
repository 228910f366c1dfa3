/*
 * Ends an editing session. In order, it removes the highlight, re-measures each editable area the
 * drag touched, reports the current element's id, drops the drag state, gives focus back to the
 * host view, and then notifies the camera callback and the task callback.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.ReflowArea;

class EditResetTask implements Runnable {
    final CameraView editor;
    final boolean flag;
    final TaskCallback callback;

    EditResetTask(CameraView editor, boolean flag, TaskCallback callback) {
        this.editor = editor;
        this.flag = flag;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (this.editor.document != null && this.editor.dragState != null) {
            this.editor.document.getAreaHelper().highlightArea(false, this.editor.dragState.areaType);
        }
        // Only editable-area sessions are re-measured, covering every area recorded in
        // dragState.areas during the drag.
        if (!(this.editor.dragState == null || !this.editor.dragState.areaType.equals("htc-editableArea"))) {
            for (String areaId : this.editor.dragState.areas.keySet()) {
                ((ReflowArea) this.editor.dragState.areas.get(areaId)).measureContentArea();
            }
        }
        if (this.editor.finishCallback != null) {
            if (this.editor.dragState == null || this.editor.dragState.currentElement == null) {
                // With no drag state or no current element, null is reported as the id.
                this.editor.finishCallback.onStartDone(null, false);
            } else {
                this.editor.finishCallback.onStartDone(this.editor.dragState.currentElement.id(), false);
            }
        }
        // dragState is cleared only after the reports, which read it; later tasks such as
        // OverlapInfoTask then find no session.
        this.editor.dragState = null;
        if (this.editor.document != null) {
            this.editor.document.getHostView().requestFocus();
        }
        if (this.editor.cameraCallback != null) {
            this.editor.cameraCallback.onEditFinished(this.flag);
        }
        if (this.callback != null) {
            this.callback.onComplete();
        }
    }
}
