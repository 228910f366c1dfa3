/*
 * Re-prepares the service's publish target from its items, keeps the returned target, then
 * uploads. An exception from either step is logged and aborts the task, so upload runs only after
 * prepare succeeds.
 */
package com.htc.lucy.publisher;

import android.util.Log;

class PreprocessRetryTask2 implements Runnable {
	final PreprocessListener parent;

	PreprocessRetryTask2(PreprocessListener parent) {
		super();
		this.parent = parent;
	}

	@Override
	public void run() {
		try {
			Log.w("PublishService", "Run preprocess, again");
			this.parent.owner.service.mPublishContext.target = this.parent.owner.service.mItemPublisher.prepare(
					this.parent.owner.service.mPublishContext.target,
					this.parent.owner.service.mPublishContext.items);

			this.parent.owner.service.uploadItems();

		} catch (Exception e) {
			Log.e("PublishService", "Run preprocess fail !!");
			e.printStackTrace();
			this.parent.owner.service.abortTask(e);
		}
	}
}
