/*
 * Acts as a one-shot WebView picture listener: on a new picture it invalidates the action bar
 * container, then clears the editor view's picture listener so later pictures no longer trigger
 * that redraw.
 */
package com.htc.lucy.editor;

import android.graphics.Picture;
import android.webkit.WebView;

class EditorPictureListener implements WebView.PictureListener {

    final LoadDocumentRunnable host;
    
    EditorPictureListener(LoadDocumentRunnable host) {
        this.host = host;
    }
    
    @Override
    public void onNewPicture(WebView view, Picture picture) {
        if (this.host.activity.mActionBarcontainer != null) {
            this.host.activity.mActionBarcontainer.invalidate();
        }

        if (this.host.activity.mEditorView != null) {
            this.host.activity.mEditorView.setPictureListener(null);
        }
    }
    
}
