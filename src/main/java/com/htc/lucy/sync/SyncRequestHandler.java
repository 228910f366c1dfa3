/*
 * Accepts notebook and upload requests for SyncService. A new notebook task replaces any
 * unfinished one in slot 4 and runs on the single executor. An upload is handed to
 * tryExecuteUpload, and its boolean result is returned.
 */
package com.htc.lucy.sync;

import android.os.AsyncTask;
import android.util.Log;

class SyncRequestHandler implements SyncRequestListener {
	
	final SyncService service;
	SyncRequestHandler(SyncService service) {
		this.service = service;
	}

	@Override
	public void onNotebookAdd2(NotebookSyncTask notebook) {
		Log.d("LucySyncCloud", "[SyncService]onNotebookAdd()");
    synchronized(service.mRunningPool) {
      SyncTask it = service.mRunningPool.get(4);
      if(it != null && AsyncTask.Status.FINISHED != it.getStatus()) {
        it.requestStop();
      }
      service.mRunningPool.set(4, notebook);
    }
    notebook.executeOnExecutor(service._singleExecutor, new String[0]);
		
	}

	@Override
	public boolean onUploadAdd2(SingleNoteUploadTask task) {
	    Log.d("LucySyncCloud", "[SyncService]onUploadAdd()");
	    return service.tryExecuteUpload(task);
		
	}

}
