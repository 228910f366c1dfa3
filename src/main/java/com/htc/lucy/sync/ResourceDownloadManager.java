/*
 * Runs the resources of queued download tasks on up to seven background handler threads through
 * one process-wide instance. A slot in handlerPriorities holds -1 when free, else the priority of
 * the resource running there; addTask posts as many resources as the priority's quota and free
 * slots allow, then queues the task. Each DownloadRunnable ends in finishTask, which completes its
 * task if the result is finished and refills the freed slot from the queues, priority 0 first, or
 * quits the slot's thread.
 */
package com.htc.lucy.sync;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import com.htc.lucy.util.AppConfig;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Queue;

public class ResourceDownloadManager
{
	final static String logTag = ResourceDownloadManager.class.getSimpleName();
    final static boolean debugEnabled = AppConfig.debugMode;	
	private final static ResourceDownloadManager instance = new ResourceDownloadManager();
	
	public static ResourceDownloadManager getInstance() {
		return instance;
	}
	
	final Handler[] handlers = new Handler[7];
	
	/**
	 * -1 marks a free slot, otherwise the priority 0 to 2 running there; it is read and written
	 * only under this object's lock.
	 */
	private final int[] handlerPriorities = new int[7];
	/**
	 * One queue per priority, indexed by DownloadTask.priority; a task leaves only when found
	 * complete after a run or found cancelled.
	 */
	private final Queue<DownloadTask>[] priorityQueues; 

	{
		/* init HandlerPriority */
		for (int i=0; i<handlerPriorities.length; ++i) {
			handlerPriorities[i] = -1;
		}
		
		/* init Queue array */
		priorityQueues = new Queue[3];
		for (int i=0; i<priorityQueues.length; ++i) {
			priorityQueues[i] = new ArrayDeque<DownloadTask>();
		}
	}
	
    private ResourceDownloadManager() {

    }
	
	public void addTask(DownloadTask task) {
		if (debugEnabled) {
			Log.d("LucySync", logTag + ".add(): has been added " + task.resources.size() + " resources");
		}
		// An empty task is neither queued nor run, so its listener is never called.
		if (task.resources.isEmpty()) return;
		int priority = task.priority;
		
		synchronized (this) {
			int quota = getQuota(priority);
			if (debugEnabled) {
				Log.d("LucySync", logTag + ".add(): priority#" + priority + " has " + quota + " quota");
			}

			for (int i=0; i<quota; ++i) {
				if (task.resources.isEmpty()) break;
				int freeHandler = findFreeHandler();
				if (freeHandler == -1) break;
				
				TaggedTask resource = task.resources.remove();
				handlers[freeHandler].post(new DownloadRunnable(this, task, resource, task.downloader, task.result, freeHandler));
				handlerPriorities[freeHandler] = priority;
			}

			// Queued even when every resource was posted, so finishTask can find and remove it;
			// leftovers are posted as slots free up.
			priorityQueues[priority].add(task);
		}
	}
	
	final void finishTask(DownloadTask completedTask, int handlerIndex) {
		synchronized (this) {
			// removeCompletedTask must run first: it reads the slot's priority to choose the
			// queue, which postNextItem then resets to -1.
			removeCompletedTask(completedTask, handlerIndex);
			postNextItem(handlerIndex);
		}
	}
	
	/**
	 * 計算給定 priority 可用的 Handler 數量：
	 * 扣除各 priority 執行中的 Task 數量，且每個閒置的其他 priority 保留一個 Handler
	 */
	private int getQuota(int priority) {
		/* 計算各 Priority 的執行中 Task 數量 */
		int[] priorityCounts = new int[3];
		for (int handlerPriority : handlerPriorities) {
			if (handlerPriority != -1) {
				++priorityCounts[handlerPriority];
			}
		}
		
		/* 計算給定 priority 的 quota 值 */
		int quota = handlerPriorities.length;
		// Example with 7 slots: priority 0 asked while 3 slots run priority 0 and none run 1 or 2
		// gives 7-3-1-1 = 2; priority 2 asked while 3 run priority 0 and 2 run priority 1 gives
		// 7-3-2-0 = 2.
		for (int i=0; i<priorityCounts.length; ++i) {
			int count = priorityCounts[i];
			if (i == priority || count != 0) {
				quota -= count;
			} else {
				--quota;
			}
		}

		if (quota <= 0) quota = 0;
		
		return quota;
	}
	
	private int findFreeHandler() {
		/* 找出哪個 Handler 可用 */
		int freeHandler = -1;
		for (int i=0; i<handlerPriorities.length; ++i) {
			if (handlerPriorities[i] == -1) {
				freeHandler = i;
				break;
			}
		}
		
		if (freeHandler == -1) return freeHandler;
		
		/* init Handler */
		if (handlers[freeHandler] == null) {
			HandlerThread thread = new HandlerThread("ResourceDownload_" + freeHandler, Process.THREAD_PRIORITY_BACKGROUND);
			thread.start();
			
			handlers[freeHandler] = new Handler(thread.getLooper());
		}
		
		return freeHandler;
	}
	
	private void removeCompletedTask(DownloadTask completedTask, int handlerIndex) {
		int priority = handlerPriorities[handlerIndex];
		Queue<DownloadTask> queue = priorityQueues[priority];
		
		// A result with an error counts as complete at once, so after one failure the task leaves
		// its queue and its unposted resources are not posted.
		if (completedTask != null && completedTask.isComplete()) {
			if (queue.remove(completedTask)) {
				Log.d("LucySync", "Remove complete download task, priority:" + priority);
			} else {
				Log.d("LucySync", "Does not find complete download task, priority:" + priority);
			}
			// This runs on the finishing handler thread with the manager lock held, whether or not
			// the task was still queued.
			completedTask.notifyComplete();	
		}

		
	}
	
	/**
	 * 
	 * 找到下一個可執行的 Task 並 Post 到 thread 上
	 * 
	 * @param handlerIndex 空出的 thread index
	 */
	private void postNextItem(int handlerIndex) {
		/* 清除剛結束的 Task 對應的 priority */
		handlerPriorities[handlerIndex] = -1;
		
		/* 找出下一個可 post 的 Task */
		for (int i=0; i<priorityQueues.length; ++i) {
			Queue<DownloadTask> currentPriorityQueue = priorityQueues[i];
		
			/* 找出佇列最前面有 item 且未被取消的 Task */
			Iterator<DownloadTask> itr = currentPriorityQueue.iterator();
			DownloadTask task = null;
			while (itr.hasNext()) {
				task = itr.next();
				if (task.isCancelled()) {
					Log.d("LucySync", logTag + ".postNextItemOnThread(): CANCEL detected.");
					itr.remove();
					task.notifyCancel();
					task = null;
				} else if (task != null && task.resources.peek() != null) {
					break;
				}
			}
			
			if (task != null) {
				/* 取出該任務的資源準備 post 到執行緒 */
				TaggedTask resource = task.resources.peek();

				// The freed slot is already counted as free, so a priority at its quota yields the
				// slot and the next queue is tried.
				if (resource != null && getQuota(i) != 0) {
					if (task.resources.remove(resource)) {
						handlers[handlerIndex].post(new DownloadRunnable(this, task, resource, task.downloader, task.result, handlerIndex));
						handlerPriorities[handlerIndex] = task.getPriority();
						/* post resource 後退出搜尋 */
						break;
					} else {
						Log.e("LucySync", logTag + ".postNextItemOnThread(" + handlerIndex + ") remove resource fail.");	
					}
				}
			}
		}
		
		/* 若該 Handler 無需再執行 Post Task 直接關閉節省資源 */
		if (handlerPriorities[handlerIndex] == -1) {
			handlers[handlerIndex].getLooper().quit();
			handlers[handlerIndex] = null;
		}
		
		if (debugEnabled) {
			StringBuilder debug = new StringBuilder("");
			for (int i=0; i<handlerPriorities.length; ++i) {
				if (handlerPriorities[i] == -1) {
					if (handlers[i] == null) {
						debug.append("*");	/* null */
					} else {
						debug.append("-");	/* free */
					}
				} else {
					debug.append(handlerPriorities[i]);	/* priority */
				}
			}
			
			Log.d("LucySync", logTag + ".postNextItemOnThread(" + handlerIndex + "): " + debug);
		}
	}
}
