package com.htc.lucy.backup;

import android.util.Log;

import com.htc.lucy.datamodel.NoteNavigator;

import java.io.File;

/**
 * Per-file callback: deletes the temporary copy, counts one completion, and the last completion
 * notifies and closes the shared session.
 */
class RestoreImportCallback implements ImportCallback{

    final File file;
    final String path;
    final BackupAgentService service;
    final int parentId;
    final BackupSession session;

    RestoreImportCallback(BackupAgentService service, File file, 
    		String path, int parentId, BackupSession session) {
        this.service = service;
    	this.file = file;
        this.path = path;
        this.parentId = parentId;
        this.session = session;
    }

    @Override
    public void onImportResult(long rowId ) {
        if (file.delete()) {
        	Log.i("BackupAgentService", path + " deleted");
        } else {
        	Log.w("BackupAgentService", "Cannot delete " + path);
        }
        
        service.thread_pool_count++;
        
        // Change notifications are sent only on every fourth completion that has a positive row
        // id.
        if (rowId > 0 && service.thread_pool_count % 4 == 0) {
            NoteNavigator.notifyNoteChanged(service,
            		new String[] { String.valueOf(rowId) }, parentId, 0);
        } else {
        	Log.e("BackupAgentService", "Cannot import, result: " + rowId);
        }
        
        // The final notification is sent and the session closed once the count reaches the
        // expected total.
        if (service.thread_pool_count >= service.thread_pool_total) {
        	Log.d("BackupAgentService", "all finished, close db");
        	NoteNavigator.notifyNoteChanged(service,
                    new String[] { String.valueOf(rowId) }, parentId, 0);
        	session.close();
        }
    }
}
