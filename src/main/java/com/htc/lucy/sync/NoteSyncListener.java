/*
 * Routes sync events to SyncService. A note becomes a download task, a notebook task takes
 * running-pool slot 4 and runs on the single executor, and a notebook end frees that slot.
 */
package com.htc.lucy.sync;

import android.os.AsyncTask;
import android.util.Log;

import com.htc.lucy.datamodel.Note;
import com.htc.lucy.sync.cloud.RemoteSyncApi;

class NoteSyncListener implements SyncEventListener {
	
	final SyncService service;
	NoteSyncListener(SyncService service) {
		this.service = service;
	}

	@Override
	public void onNoteSync2(Note note) {
    Log.d("LucySyncCloud", "[SyncService]onNoteSync()");
    RemoteSyncApi cloudStorage = service.getCloudStorage();
    // Without cloud storage no download can be queued, so the service may stop here instead of
    // idling.
    if(cloudStorage == null) {
    	Log.e("LucySyncCloud", "can't get cloudStorage, return it.");
    	if(service.isServiceStopable()) {
	       service.stopSelf();
    	}
    	return;
    }
  
    service.assignDownloadTask(note.getId(), note.getGUID(), cloudStorage);
		
	}

	@Override
	public void onNotebookSync2(NotebookSyncTask notebook) {
		Log.d("LucySyncCloud", "[SyncService]onNotebookSync()");
    synchronized(service.mRunningPool) {
      // Slot 4 holds one notebook task, so an unfinished one is asked to stop before it is
      // replaced. Execution starts after the lock is released.
      SyncTask it = service.mRunningPool.get(4);
      if(it != null && AsyncTask.Status.FINISHED != it.getStatus()) {
        it.requestStop();
      }
      service.mRunningPool.set(4, notebook);
    }
    notebook.executeOnExecutor(service._singleExecutor, new String[0]);
		
	}

	@Override
	public void onNotebookEnd2(String guid) {
		Log.d("LucySyncCloud", "[SyncService]onNotebookEnd()");
    service.cleanRunningStatus(4, guid);
    if(service.isServiceStopable()) {
       service.stopSelf();
    }
	}

}
