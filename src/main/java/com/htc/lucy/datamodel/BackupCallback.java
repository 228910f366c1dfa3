/*
 * Drives a backup one note at a time: each archive-path result bumps the shared progress count and
 * broadcasts a status update, then starts the screenshot task for the next note from the iterator,
 * with this same object as its callback. The chain ends either when the iterator runs out, which
 * broadcasts success, or at the first empty result, which broadcasts failure. Both ends clear the
 * static running flag and stop the service.
 */
package com.htc.lucy.datamodel;

import android.app.Service;
import android.text.TextUtils;

import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.ValueListener;

import java.util.Iterator;

class BackupCallback implements ValueListener {
    final BRService service;
    final ProgressCounter progress;
    final Service context;
    final Iterator noteIterator;

    BackupCallback(BRService service, ProgressCounter progress, Service context, Iterator noteIterator) {
        this.service = service;
        this.progress = progress;
        this.context = context;
        this.noteIterator = noteIterator;
    }

    @Override
    public void onValue(String key, Object _result) {
        String result = (String)_result;
        progress.increment();
        // An empty or null path means no archive was written, so the chain halts here and any
        // remaining notes are skipped.
        if (!TextUtils.isEmpty(result)) {
            Logger2.logInfo("BRService", key+", path:"+result);
            context.sendBroadcast(service.prepareBackupStatusUpdate(result, progress.getCount()),"com.nero.permission.LUCY_BR_Status_Update");
            if (noteIterator.hasNext()) {
                Note childNote = (Note)noteIterator.next();
                service.mTaskMgr.startScreenshot(context,childNote,this);
            } else {
                context.sendBroadcast(service.prepareBackupDone(true, null),"com.nero.permission.LUCY_BR_Status_Update");
                Logger2.logInfo("BRService", "all note archive done:");
                BRService.isTaskRunning = false;
                // stopSelfResult stops the service only if mStartId is still its most recent start
                // id.
                context.stopSelfResult(service.mStartId);
            }
        } else {
            Logger2.logError("BRService", "archive not generated");
            context.sendBroadcast(service.prepareBackupDone(false, "IO error, please try to release storage space"), "com.nero.permission.LUCY_BR_Status_Update");
            BRService.isTaskRunning = false;
            context.stopSelfResult(service.mStartId);
        }
    }
}
