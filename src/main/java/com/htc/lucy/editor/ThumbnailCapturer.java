/*
 * Runs on the UI thread for NoteSaver. It captures the editor as a Picture into saver.thumbnail
 * and notifies the saver thread waiting on mTransaction. An exception during capture is caught and
 * logged.
 */
package com.htc.lucy.editor;

import android.util.Log;

class ThumbnailCapturer implements Runnable {
    final NoteSaver saver;
    ThumbnailCapturer(NoteSaver saver) {
    	this.saver = saver;
    }
    @Override
    public void run() {
        try {
            synchronized (LandingActivity.mTransaction) {
            	saver.thumbnail = saver.activity.mEditorView.capturePicture();
                LandingActivity.mTransaction.notify();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Lucy", "Webview.capturePicture() is crash at saveNote()");                    	
        }
    };
}
