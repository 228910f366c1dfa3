/*
 * Runs one deploy on its own thread. It first asks the owner to load the existing site with the
 * version check; if that works, it reports 100% and onDeployed at once. A format exception means
 * the root exists at another version, so the root files are re-uploaded through startUpdate. Any
 * other non-fatal exception falls through to creating a fresh blog root.
 */
package com.htc.lucy.publisher;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.htc.lucy.util.Logger2;

class DeployTask implements Runnable {
	final GoogleDrivePublisher owner;
	final String rootTitle, parentId;

	DeployTask(GoogleDrivePublisher owner, String rootTitle, String parentId) {
		this.owner = owner;
		this.rootTitle = rootTitle;
		this.parentId = parentId;
	}

	@Override
	public void run() {
		boolean redeploy = false;
		try {
			owner.siteInfo = owner.loadSiteInfo();
			synchronized (owner.lock) {
				if (owner.listener != null) {
					owner.listener.onProgress(100);
					owner.listener.onDeployed(owner.siteInfo,
							owner.elapsedTime, owner.backoffTime);
				}
			}
			return;
		} catch (UserRecoverableAuthIOException ex) {
			ex.printStackTrace();
			synchronized (owner.lock) {
				if (owner.listener != null) {
					owner.listener.onError(ex);
				}
			}
			owner.cancel();
			return;
		} catch (PublishException ex) {
			ex.printStackTrace();
			synchronized (owner.lock) {
				if (owner.listener != null) {
					owner.listener.onError(ex);
				}
			}
			owner.cancel();
			return;
		} catch (PublishFormatException ex) {
			// blog root exists, but need update
			Logger2.logWarn(GoogleDrivePublisher.TAG, "blog root update needed!");
			// owner.siteInfo already holds the result that deploy stored before throwing, which
			// gives startUpdate the site id.
			redeploy = true;
		} catch (Exception ex) {
			Logger2.logWarn(GoogleDrivePublisher.TAG,
					"error occurs, load site info failed");
			ex.printStackTrace();
		}
		try {
			synchronized (owner.lock) {
				if (owner.listener != null) {
					owner.listener.onStart();
				}
			}
			if (redeploy) {
				Logger2.logInfo(GoogleDrivePublisher.TAG, "update root files");
				owner.startUpdate();
			} else {
				Logger2.logInfo(GoogleDrivePublisher.TAG, "start first time deploy");
				owner.createBlogRoot(rootTitle, parentId);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			synchronized (owner.lock) {
				if (owner.listener != null) {
					owner.listener.onError(ex);
				}
			}
			owner.cancel();
		}
	}
}
