package com.htc.lucy.publisher;

class QueuedTask implements Comparable {              // Entry of the priority queue of pending uploads
    public PublishItem2      task;

    public ItemPublishListener listener;

    /**
     * Ordering comes from PublishItem2.comparePriority; PriorityQueue.remove takes the smallest
     * element first.
     */
    @Override
    public int compareTo(Object o) {
        return comparePriority((QueuedTask) o);
    }

    public QueuedTask(PublishItem2 task, ItemPublishListener listener) {
        this.task = task;
        this.listener = listener;
    }

    /*
     * To allow priority based sorting in Priority Queue
     */
    public int comparePriority(QueuedTask another) {
        return task.comparePriority(another.task);
    }
}
