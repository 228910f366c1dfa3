/*
 * Receives the result of creating the blog root folder. On success it stores the folder id and its
 * link in the owner's siteInfo, adds the timings, then starts the asset uploads. On error it
 * reports to the listener and cancels the deploy.
 */
package com.htc.lucy.publisher;

import com.htc.lucy.sync.cloud.DriveRootUrl;

class BlogRootCallback implements ItemPublishListener {
	final GoogleDrivePublisher owner;

	BlogRootCallback(GoogleDrivePublisher owner) {
		this.owner = owner;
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
	public void onItemDone(PublishItem2 item, String rootId, long msWritten,
			long msSlept) {
		synchronized (owner.lock) {
			if (owner.siteInfo == null) {
				owner.siteInfo = new SiteDeployResult();
			}
			owner.siteInfo.siteId = rootId;
			owner.siteInfo.siteLink = DriveRootUrl.hostUrl()
					+ owner.siteInfo.siteId;
			owner.elapsedTime += msWritten;
			owner.backoffTime += msSlept;
		}
		// Called outside the lock; processItems takes the lock itself when touching the shared
		// queue.
		owner.processItems();
	}
}
