/*
 * Page decorator given to the share controller for paging. Its decorate method draws nothing, so
 * exported pages have no overlay.
 */
package com.htc.lucy.exporter;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.htc.doc.layoutEngine.paging.PageDecorator;

class PageDrawer implements PageDecorator {
	PageDrawer(NoteShareController pthis) {
		controller = pthis;
	}

	@Override
	public void decorate(Canvas c, Rect pictureVisibleRect, float sf, int index) {
		// pages are exported without extra decoration
	}

	final NoteShareController controller;
}
