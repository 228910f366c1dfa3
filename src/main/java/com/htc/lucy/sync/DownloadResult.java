/*
 * Collects the outcome of one download task while its resources finish on handler threads: each
 * finished resource is appended, and an error replaces the item list. The task counts as finished
 * once an error is set or the item count reaches the count fixed at construction, so 2 items out
 * of an expected 3 is still unfinished.
 */
package com.htc.lucy.sync;

import java.util.ArrayList;
import java.util.List;

public class DownloadResult
{
	private final int expectedCount;
	private List<TaggedTask> items;
	private Exception error;
	private int status;
	
	DownloadResult(int downloadItemsCount) {
		this.expectedCount = downloadItemsCount;
	}
	
	public boolean hasError() {
		return error != null;
	}
	
	public synchronized boolean isFinished() {
		boolean isFinished = true;
		
		if (hasError()) {
			isFinished = true;
		} else if (items == null) {
			isFinished = false;
		} else if (items.size() != expectedCount) {
			isFinished = false;
		}
		
		return isFinished;
	}
	
	
	public List<TaggedTask> getItems() {
		return items;
	}

	public Exception getError() {
		return error;
	}
	
	public int getStatus() {
		return this.status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	synchronized boolean addItem(TaggedTask item) {
		boolean isAdded = true;
		
		if (hasError()) {
			isAdded = false;
		} else {
			if (items == null) {
				items = new ArrayList<TaggedTask>(expectedCount);
			}
			items.add(item);
		}
		
		return isAdded;
	}

	
	/**
	 * Items gathered so far are dropped, and addItem refuses any later item.
	 */
	synchronized void setError(Exception error) {
		this.error = error;
		this.items = null;
	}

}
