/*
 * Authorizes each request with the owning publisher's credential and sets three-minute connect and
 * read timeouts for the clients built by getDrive.
 */
package com.htc.lucy.publisher;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

class DriveRequestInitializer implements HttpRequestInitializer {
	final DrivePublisher owner;
	DriveRequestInitializer(DrivePublisher owner) {
		this.owner = owner;
	}

	@Override
	public void initialize(HttpRequest req) {
		owner.credential.initialize(req);
		req.setConnectTimeout(180000);
		req.setReadTimeout(180000);
	}
}
