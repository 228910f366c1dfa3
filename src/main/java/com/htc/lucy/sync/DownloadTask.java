/*
 * Bundles the resources of one download request with the resolver, a shared result and a priority
 * from 0 to 2; ResourceDownloadManager removes resources from the queue as it posts them. Listener
 * and cancel checker are optional: without them notifications are skipped and the task never
 * reports cancelled.
 */
package com.htc.lucy.sync;

import java.util.Queue;

/**
 * Class {@code DownloadTask} contains one or more download requests and
 * can be executed by {@code ResourceDownloadManager}.
 * 
 */
public class DownloadTask
{
	final Queue<TaggedTask> resources;
	final PathResolver downloader;
	final DownloadResult result;
	final int priority;

	private DownloadListener listener;
    private CancelChecker cancelChecker;

	public DownloadTask(final Queue<TaggedTask> resources, PathResolver processor, int priority) {
		checkPriority(priority);
		this.resources = resources;
		this.downloader = processor;
		// The expected count is fixed here, so resources queued later never count toward
		// completion.
		this.result = new DownloadResult(resources.size());
		this.priority = priority;
	}
	
	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}
	
	public int getPriority() {
		return this.priority;
	}
	
    public void setCancelChecker(CancelChecker checker)
    {
        this.cancelChecker = checker;
    }

	public boolean isCancelled() {
		return cancelChecker != null? cancelChecker.isCancelled(): false;
	}

	/**
	 * True once every initial resource is recorded or any one has failed.
	 */
	public boolean isComplete() {
		return this.result.isFinished();
	}
	
	public void notifyComplete() {
		if (this.listener != null) {
			this.listener.onComplete(result);
		}
	}
	
	public void notifyCancel() {
		if (this.listener != null) {
			this.listener.onCancel();
		}
	}
	
    private void checkPriority(int priority) {
    	switch (priority) {
    	case 0:
    	case 1:
    	case 2:
    		return;
    	default:
    		throw new IllegalArgumentException("Priority value is illigal: " + priority);
    	}
    }

}
