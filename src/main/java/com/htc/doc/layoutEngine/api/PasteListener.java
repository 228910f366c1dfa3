/*
 * Receives paste events, including pasted URIs with the selection string.
 */
package com.htc.doc.layoutEngine.api;

import android.net.Uri;

import java.util.ArrayList;

public interface PasteListener extends IdResolver {
	
	void onPaste();
	void onPasteUris(ArrayList<Uri> uris, String selection);
	
}
