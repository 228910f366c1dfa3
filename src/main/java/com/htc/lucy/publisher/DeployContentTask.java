/*
 * Runnable that calls the service's createRoot with the folder name and the publish context's blog
 * url; any exception is logged and swallowed.
 */
package com.htc.lucy.publisher;

import android.util.Log;

class DeployContentTask implements Runnable {
	final PublishService service;
	final String rootName;

	DeployContentTask(PublishService service, String folderName) {
		this.service = service;
		this.rootName = folderName;
	}

	@Override
	public void run() {
		try {
			Log.i("PublishService", "deploy site finished, start deploy content");
			this.service.createRoot(this.rootName, this.service.mPublishContext.blogUrl);

		} catch (Exception e) {
			Log.e("PublishService", "deploy content failed");
			e.printStackTrace();
		}
	}
}
