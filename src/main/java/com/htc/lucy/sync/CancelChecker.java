/*
 * Cancellation query checked before a queued download task's next resource is posted.
 */
package com.htc.lucy.sync;

public interface CancelChecker {
	boolean isCancelled();
}
