/*
 * Callbacks for posting share items: one per item, then one at the end.
 */
package com.htc.lucy.publisher;

public interface DelayPostListener2 {
	void onItemPosted(PublishShareItem item);
	void onFinished();
}
