/*
 * Wraps a queued task's listener for ItemPublisher. When an item finishes or fails, it frees a
 * slot and dispatches the next queued task before forwarding the event; start events are only
 * forwarded.
 */
package com.htc.lucy.publisher;

class ItemTaskListener implements ItemPublishListener
{

  final ItemPublisher owner;
  final QueuedTask2 task;
  ItemTaskListener(ItemPublisher owner, QueuedTask2 task)
  {
    this.owner = owner;
    this.task = task;
  }

  @Override
  public void onItemDone(PublishItem2 item, String finalUrl, long bytesSent, long timeSpentInMillis)
  {
    // The slot is returned before the caller's listener runs, so the next task is dispatched even
    // if that listener throws.
    owner.availableSlots++;
    owner.dispatchNext();
    task.callback.onItemDone(item, finalUrl, bytesSent, timeSpentInMillis);
  }

  @Override
  public void onItemError(PublishItem2 item, Exception error)
  {
    owner.availableSlots++;
    owner.dispatchNext();
    task.callback.onItemError(item, error);
  }

  @Override
  public void onItemStarted(PublishItem2 item)
  {
    task.callback.onItemStarted(item);

  }
}
