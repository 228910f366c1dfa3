/*
 * Runs on a background thread started by CameraModeCallback.onEditFinished and hides the image of
 * the camera block whose id was captured when the camera closed.
 */
package com.htc.lucy.editor;

class CameraCacheClearRunnable implements Runnable {

    final CameraModeCallback parent;
    final EditorHelper blockLayer;
    final String blockId;
    
    CameraCacheClearRunnable(CameraModeCallback parent, EditorHelper blockLayer, String blockId) {
        this.parent = parent;
        this.blockLayer = blockLayer;
        this.blockId = blockId;
    }
    
    @Override
    public void run() {
        if (this.blockLayer != null) {
            this.blockLayer.setImageVisibility2(this.blockId, false);
        }        
    }
    
}
