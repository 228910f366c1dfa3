/*
 * Delayed retry for a single-note download. After sleeping, it requeues its task and restarts the
 * download queue, unless a logout is running, the download in slot 3 is unfinished, or other
 * downloads are already queued.
 */
package com.htc.lucy.sync;

import android.os.AsyncTask;
import android.util.Log;

//wait for trigger to check queue
class DownloadScheduler implements Runnable {
  final SingleDownloadTask task;
	final SyncService service;
	DownloadScheduler(SyncService service, SingleDownloadTask task) {
		this.task = task;
		this.service = service;
	}
	
	@Override
	public void run() {
      try {
          // retryDelay is in seconds and grows by 3 per requeue, giving waits of 0, then 3, then
          // 6. An interrupt only cuts the sleep short.
          Thread.sleep(this.task.retryDelay*1000L);
      } catch (InterruptedException e) {
              e.printStackTrace();
      }
      synchronized(service.mRunningPool) {
        if(this.service.isRunningLogout) {
        	Log.d("LucySyncCloud", "[tryExecuteDownload] Logout process is running, thread return");
          return;
        }
        SyncTask it = service.mRunningPool.get(3);
        if(it != null && AsyncTask.Status.FINISHED != it.getStatus()) {
          return;// other thread active, just leave.
        }
        if(service.singleDownloadQueue.isEmpty()) {
          this.task.retryDelay += 3;
          service.singleDownloadQueue.offer(this.task);
        } else {
        	return;
        }
      }
      
      service.tryExecuteDownload(null);
	}

}
