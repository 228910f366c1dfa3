/*
 * Downloads one resource on a manager handler thread: it resolves the resource's key and value to
 * a path, hands the path to the resource and records it in the task's shared result with status 1,
 * or with status 5 when no path is returned; a thrown exception becomes the result's error
 * instead.
 */
package com.htc.lucy.sync;

import android.util.Log;

class DownloadRunnable implements Runnable
{
	final ResourceDownloadManager manager;	
	private final DownloadTask task;
	private final TaggedTask resource;
	private final PathResolver downloader;
	private final DownloadResult result;
	private final int handlerIndex;
	
	public DownloadRunnable(
			ResourceDownloadManager manager, DownloadTask task, TaggedTask resource, PathResolver process, DownloadResult result, int threadPriority) {
		this.manager = manager;
		this.resource = resource;
		this.downloader = process;
		this.result = result;
		this.handlerIndex = threadPriority;
		this.task = task;
	}

	@Override
	public void run() {
		if (ResourceDownloadManager.debugEnabled) {
			Log.d("LucySync", "[DEBUG] " + ResourceDownloadManager.logTag + ".DownloadRunnable.run(): " + manager.handlers[handlerIndex].getLooper().getThread().getName() + " start download resource: " + resource.key);
		}

		try {
			String localPath = downloader.resolveUrl(resource.key, resource.value);
			if (localPath != null) {
				resource.handle(localPath);
				result.addItem(resource);
				result.setStatus(1);
			} else {
				result.addItem(resource);
				result.setStatus(5);				
			}
		} catch (Exception e) {
			result.setError(e);
		}
		
		// Reached on success, null path or caught exception alike; it frees this slot and may post
		// the next resource to the same thread.
		manager.finishTask(task, handlerIndex);
	}

}
