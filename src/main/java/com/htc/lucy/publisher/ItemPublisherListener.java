/*
 * Forwards item upload events to PublishService. An error aborts the task. While mTaskId is
 * non-zero, a finished item adds its size and time to the publish context, leaves exportItems and
 * triggers a finish check, all under the service lock.
 */
package com.htc.lucy.publisher;

import android.util.Log;

import com.htc.lucy.exporter.ExportException;

class ItemPublisherListener implements ItemPublishListener {
	final PublishService service;

	ItemPublisherListener(PublishService publishService) {
		super();
		this.service = publishService;
	}

	@Override
	public void onItemStarted(PublishItem2 item) {
	}

	@Override
	public void onItemError(PublishItem2 item, Exception e) {
		// Compares exact classes, so subclasses of ExportException are still logged.
		if (!e.getClass().equals(ExportException.class)) {
			Log.d("PublishService", "ItemPublisher get error ");
			e.printStackTrace();
		}
		this.service.abortTask(e);
	}

	@Override
	public void onItemDone(PublishItem2 item, String serverKey, long itemSize, long itemTime) {
		synchronized (this.service._lock) {
			if (this.service.mTaskId != 0) {
				this.service.mPublishContext.uploadedBytes += itemSize;
				this.service.mPublishContext.uploadedTime += itemTime;

				Log.i("PublishService", "Finish upload file " + item.sourcePath);

				this.service.mPublishContext.exportItems.remove(item.payload);
				this.service.checkTaskFinish();
			}
		}
	}
}
