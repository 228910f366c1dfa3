/*
 * Callbacks for a download task: completion with its result, or cancellation.
 */
package com.htc.lucy.sync;

public interface DownloadListener
{
	public void onComplete(DownloadResult taskResult);
	public void onCancel();
}
