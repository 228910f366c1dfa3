/*
 * Turns DownloadListener callbacks into a blocking call: getResult waits on this object's monitor
 * until onComplete or onCancel updates state and calls notify.
 */
package com.htc.lucy.sync.cloud;

import com.htc.lucy.sync.DownloadListener;
import com.htc.lucy.sync.DownloadResult;

public class ResultHolder implements DownloadListener {
	private DownloadResult result;
	private boolean cancelled;
	@Override
	public void onComplete(DownloadResult r) {
		synchronized(this) {
			result = r;
			notify();
		}
	}
	public DownloadResult getResult() throws InterruptedException {
		synchronized(this) {
			while (result == null && !cancelled) {
				wait();
			}
		}
		// Null when cancellation came first.
		return result;
	}
	@Override
	public void onCancel() {
		synchronized(this) {
			cancelled = true;
			notify();
		}
	}
}
