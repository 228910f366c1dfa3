/*
 * Passes the layout engine's content-loaded event to the renderer: a non-empty path goes straight
 * to the listener's onPathReady, and an empty one starts the renderer's timed picture checks.
 */
package com.htc.lucy.util;

import com.htc.doc.layoutEngine.api.ContentLoadedListener;

class NoteContentLoadedListener implements ContentLoadedListener {
	final NotePreviewRenderer renderer;
	NoteContentLoadedListener(NotePreviewRenderer renderer){
		this.renderer = renderer;
	}
	@Override
	public void onLoaded(String path) {
		if(!path.isEmpty()){
			renderer.listener.onPathReady(path);
		}
		else
			renderer.scheduleContentCheck();
		Logger2.logDebug("Lucy", "WebViewNoteLoaded onContentLoaded ...");
	}
	
}
