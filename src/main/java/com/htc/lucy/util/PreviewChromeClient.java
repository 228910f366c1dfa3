package com.htc.lucy.util;

import android.webkit.WebChromeClient;

/**
 * The chrome client of the hidden preview WebView of NotePreviewRenderer.
 */
final class PreviewChromeClient extends WebChromeClient {
	final NotePreviewRenderer renderer;
	PreviewChromeClient(NotePreviewRenderer renderer){
		this.renderer = renderer;
	}
}
