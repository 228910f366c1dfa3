/*
 * Callback run when the document content changes; it carries no data.
 */
package com.htc.doc.layoutEngine.api;

public interface ContentChangedListener {
	
	public void onChanged();
	
}
