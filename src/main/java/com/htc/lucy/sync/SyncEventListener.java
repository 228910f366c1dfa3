/*
 * Callbacks for a note to download, a notebook task to run, and a notebook's end.
 */
package com.htc.lucy.sync;

import com.htc.lucy.datamodel.Note;

public interface SyncEventListener {
	public void onNoteSync2(Note note);
	
	public void onNotebookSync2(NotebookSyncTask notebook);
	
	public void onNotebookEnd2(String guid);

}
