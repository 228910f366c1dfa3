/*
 * Tracks the first-deploy uploads. Each finished item is removed from the owner's pending list,
 * progress is reported against the starting total, and the index.db file id is stored. When the
 * list is empty it writes the site info, reports onDeployed and cancels to clean up.
 */
package com.htc.lucy.publisher;

import com.htc.lucy.util.Logger2;

class IndexUploadCallback implements ItemPublishListener {
	final GoogleDrivePublisher owner;
	final int total;

	IndexUploadCallback(GoogleDrivePublisher owner, int total) {
		this.owner = owner;
		this.total = total;
	}

	@Override
	public void onItemStarted(PublishItem2 item) {
	}

	@Override
	public void onItemError(PublishItem2 item, Exception ex) {
		ex.printStackTrace();
		synchronized (owner.lock) {
			if (owner.listener != null) {
				owner.listener.onError(ex);
			}
		}
		owner.cancel();
	}

	@Override
	public void onItemDone(PublishItem2 item, String fileId, long msWritten,
			long msSlept) {
		synchronized (owner.lock) {
			// Drops late completions once an upload has failed or the deploy has finished, since
			// cancel has already cleared listener and siteInfo.
			if (owner.cancelled) {
				return;
			}
			owner.elapsedTime += msWritten;
			owner.backoffTime += msSlept;
			if (item.name.equals("index.db")) {
				owner.siteInfo.indexDbPath = fileId;
			}
			owner.pendingItems.remove(item);
			// Example: with total 4 and one item still pending, (4-1)*100/4 = 75.
			owner.listener.onProgress((total - owner.pendingItems.size())
					* 100 / total);
			if (owner.pendingItems.isEmpty()) {
				try {
					Logger2.logInfo(GoogleDrivePublisher.TAG, "site deploy done");
					owner.siteInfo.siteName = owner.version;
					owner.uploadSiteInfo(owner.siteInfo);
					owner.listener.onDeployed(owner.siteInfo,
							owner.elapsedTime, owner.backoffTime);
					owner.cancel();
				} catch (Exception ex) {
					ex.printStackTrace();
					owner.listener.onError(ex);
					owner.cancel();
				}
			}
		}
	}
}
