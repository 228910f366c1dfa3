/*
 * Imports a fixed array of note files on a background thread, in array order. It broadcasts
 * progress after each file and a completion message at the end, then clears the running flag and
 * stops the service.
 */
package com.htc.lucy.datamodel;

import android.app.Service;

import com.htc.lucy.util.Logger2;

import java.io.File;

class RestoreThread extends Thread {
    final BRService service;
    final File[] files;
    final ProgressCounter progress;
    final Service context;
    RestoreThread(BRService service, File[] files, ProgressCounter progress, Service context) {
        this.service = service;
        this.files = files;
        this.progress = progress;
        this.context = context;
    }

    @Override
    public void run() {
        Logger2.logInfo("BRService", "restore start");
        for (File file:files) {
            String path = file.getAbsolutePath();
            Logger2.logInfo("BRService", "import "+path);
            // The returned note id goes into the status broadcast as it is, without any check
            // here.
            long noteId = ResourceManager.importNoteFile(path, service.mDBMgr);
            progress.increment();
            context.sendBroadcast(service.prepareRestoreStatusUpdate(noteId, progress.getCount()),"com.nero.permission.LUCY_BR_Status_Update");
            // The source file is removed whether or not the import produced a note id.
            if (file.delete()) {
                Logger2.logInfo("BRService", path+" deleted");
            } else {
                Logger2.logWarn("BRService", "Cannot delete "+path);
            }
        }
        context.sendBroadcast(service.prepareRestoreDone(true, "restore done"),"com.nero.permission.LUCY_BR_Status_Update");
        BRService.isTaskRunning = false;
        // stopSelfResult stops the service only if mStartId is its latest start id.
        context.stopSelfResult(service.mStartId);
    }
}
