/*
 * Callback run when content has loaded, passing a metadata string.
 */
package com.htc.doc.layoutEngine.api;

public interface ContentLoadedListener {
	
	public void onLoaded(String metadata);
	
}
