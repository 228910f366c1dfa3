/*
 * Bundles an editor view with its document and data model so that AppConfig's pool can store and
 * hand them out together. The instance initializer sets inPool to false at creation, and
 * AppConfig.releaseEditor sets it to true when pooling.
 */
package com.htc.lucy.util;

import com.htc.doc.layoutEngine.api.Document2;
import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.editor.EditorWebView;

public class ReusableEditor {
	public EditorWebView editor;

	public Document2 document;

	public LucyDBManager dataModel;

	public boolean inPool;

	public ReusableEditor(EditorWebView editor, Document2 document,
		LucyDBManager dataModel) {
		this.editor = editor;
		this.document = document;
		this.dataModel = dataModel;
	}
	{
		inPool = false;
	}
}
