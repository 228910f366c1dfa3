/*
 * Wraps a queued task's own listener. When an upload ends in error or success, it first frees a
 * publisher slot and starts the next queued task, then forwards the event; start events pass
 * straight through.
 */
package com.htc.lucy.publisher;

class TaskCallback implements ItemPublishListener {
	final DrivePublisher owner;
	final QueuedTask queued;
	TaskCallback(DrivePublisher owner, QueuedTask task) {
		this.owner = owner;
		queued = task;
	}

	@Override
	public void onItemStarted(PublishItem2 item) {
		queued.listener.onItemStarted(item);
	}

	@Override
	public void onItemError(PublishItem2 item, Exception error) {
		owner.availableSlots++;
		owner.dispatchNext();
		queued.listener.onItemError(item, error);
	}

	@Override
	public void onItemDone(PublishItem2 item, String id, long elapse, long wait) {
		owner.availableSlots++;
		owner.dispatchNext();
		queued.listener.onItemDone(item, id, elapse, wait);
	}
}
