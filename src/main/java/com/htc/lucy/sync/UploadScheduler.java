/*
 * Delayed retry for a single-note upload. It sleeps retryDelay seconds; then, unless a logout is
 * running, it adds 3 to the delay, requeues the task and calls tryExecuteUpload outside the lock.
 * Unlike the download retry, it requeues even when the queue already holds tasks.
 */
package com.htc.lucy.sync;

import android.util.Log;

//wait for trigger to check queue
class UploadScheduler implements Runnable {
  final SingleNoteUploadTask task;
	final SyncService service;
  UploadScheduler(SyncService service, SingleNoteUploadTask task) {
  	this.task = task;
  	this.service = service;
  }
  
  @Override
  public void run() {
    try {
        Thread.sleep(this.task.retryDelay*1000L);
    } catch (InterruptedException e) {
            e.printStackTrace();
    }
    synchronized(service.mRunningPool) {
      if(this.service.isRunningLogout) {
    	  Log.d("LucySyncCloud", "[tryExecuteUpload] Logout process is running, thread return");
        return;
      }
      this.task.retryDelay += 3;
      service.singleUploadQueue.offer(this.task);
    }
    service.tryExecuteUpload(null);
  }
  
}
