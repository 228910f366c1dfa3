/*
 * Reports a "gallery" event to the host's area and then saves the host's edits. Taps are ignored
 * while busy is true, and this class only sets busy, to false, in its constructor.
 */
package com.htc.lucy.editor;

import android.view.View;

class GalleryClickListener implements View.OnClickListener {
	final CollageEditLayout host;
	boolean busy;
	
	GalleryClickListener(CollageEditLayout c) {
		host = c;
		busy = false;
	}
	
	@Override
	public void onClick (View v) {
		if (busy == true) return;
		
		host.area.triggerEvent("gallery");
		host.saveEdits(false, true);
	}
}
