/*
 * Bookkeeping for re-uploading root files during an update. Completions shrink the owner's pending
 * list and drive progress. When the list is empty, the current app version is set as siteName and
 * stored by uploadSiteInfo, then onDeployed is reported and the owner cancels.
 */
package com.htc.lucy.publisher;

import com.htc.lucy.util.Logger2;

class UpdateUploadCallback implements ItemPublishListener {
	final GoogleDrivePublisher owner;
	final int total;

	UpdateUploadCallback(GoogleDrivePublisher owner, int total) {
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
			if (owner.cancelled) {
				return;
			}
			owner.elapsedTime += msWritten;
			owner.backoffTime += msSlept;

			// index.db is never queued for updates, so unlike the first-deploy callback no file id
			// is recorded here.
			owner.pendingItems.remove(item);
			owner.listener.onProgress((total - owner.pendingItems.size())
					* 100 / total);
			if (owner.pendingItems.isEmpty()) {
				try {
					Logger2.logInfo(GoogleDrivePublisher.TAG, "update site done");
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
