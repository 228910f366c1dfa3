package com.htc.lucy.publisher;

import com.htc.lucy.exporter.ExportItem;

import java.util.ArrayList;

class PublishContext {
	int status;
	int itemIndex;
	ArrayList<PostItem> delayPosts;
	ArrayList<PublishItem2> items;
	ArrayList<ExportItem> pendingItems;
	PostEntry article;
	PublishTarget publishData;
	String blogName;
	String blogUrl;
	String blogAccount;
	long startTime;
	long uploadedBytes;
	long uploadedTime;
	boolean finished;
	boolean enabled;
	boolean paused;
	int progress;

	/**
	 * Starts enabled, unpaused, at progress 0, with a fresh target. The item lists stay null until
	 * they are assigned.
	 */
	PublishContext() {
		this.items = null;
		this.pendingItems = null;
		this.itemIndex = 0;
		this.publishData = new PublishTarget();
		this.enabled = true;
		this.paused = false;
		this.progress = 0;
		this.delayPosts = null;
	}
}
