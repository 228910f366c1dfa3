/*
 * Prepares each request of the Drive clients built by the owner: it applies the owner's OAuth
 * credential, then sets three-minute connect and read timeouts.
 */
package com.htc.lucy.publisher;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

class DriveRequestInitializer2 implements HttpRequestInitializer {
	final GoogleDrivePublisher owner;

	DriveRequestInitializer2(GoogleDrivePublisher owner) {
		this.owner = owner;
	}

	@Override
	public void initialize(HttpRequest request) {
		owner.credential.initialize(request);
		request.setConnectTimeout(180 * 1000).setReadTimeout(180 * 1000);
	}
}
