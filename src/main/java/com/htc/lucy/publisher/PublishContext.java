/*
 * Mutable state of one publish task, with fields read and written directly by PublishService and
 * its listeners. A new context starts enabled, unpaused, at item 0 and progress 0, with an empty
 * target and with null item, export and post lists.
 */
package com.htc.lucy.publisher;

import com.htc.lucy.exporter.ExportItem;

import java.util.ArrayList;

class PublishContext {
	int status;
	int itemIndex;
	ArrayList<PublishShareItem> posts;
	ArrayList<PublishItem2> items;
	ArrayList<ExportItem> exportItems;
	PostEntry post;
	PublishTarget target;
	String blogName;
	String blogUrl;
	String siteLink;
	String indexDbPath;
	String blogAccount;
	long startTime;
	long totalTime;
	long waitingTime;
	int totalCount;
	int noteId;
	long uploadedBytes;
	long uploadedTime;
	boolean finished;
	boolean enabled;
	boolean paused;
	int progress;
	boolean useDeployWeighting;
	boolean autoUpload;
	boolean autoClean;

	PublishContext() {
		this.items = null;
		this.exportItems = null;
		this.itemIndex = 0;
		this.target = new PublishTarget();
		this.enabled = true;
		this.paused = false;
		this.progress = 0;
		this.posts = null;
	}
}
