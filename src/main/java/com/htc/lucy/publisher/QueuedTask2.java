/*
 * Pairs an item with its listener. Comparison defers to the item's own priority comparison, which
 * decides which task ItemPublisher's priority queue hands out first.
 */
package com.htc.lucy.publisher;

class QueuedTask2 implements Comparable
{
  @Override
  public int compareTo(Object another)
  {
    QueuedTask2 rightTask = (QueuedTask2) another;
    return comparePriority(rightTask);
  }

  public PublishItem2 file;
  public ItemPublishListener callback;

  public QueuedTask2(PublishItem2 file, ItemPublishListener callback)
  {
    this.file = file;
    this.callback = callback;
  }

  public int comparePriority(QueuedTask2 rightTask)
  {
    return file.comparePriority(rightTask.file);
  }
}
