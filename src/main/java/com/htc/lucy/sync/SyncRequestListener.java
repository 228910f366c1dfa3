/*
 * Requests to run a notebook task or add an upload, the latter returning a boolean.
 */
package com.htc.lucy.sync;

public interface SyncRequestListener {

	public void onNotebookAdd2(NotebookSyncTask notebook);
	
	public boolean onUploadAdd2(SingleNoteUploadTask task);
	
}
