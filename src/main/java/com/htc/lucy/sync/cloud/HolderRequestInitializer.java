/*
 * Sets up requests the same way as CredentialRequestInitializer. It reads holder.credential on
 * every call, so it uses whichever credential the holder has at that moment.
 */
package com.htc.lucy.sync.cloud;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

class HolderRequestInitializer implements HttpRequestInitializer {
	final GoogleDriveStorage holder;
	HolderRequestInitializer(GoogleDriveStorage h) {
		holder = h;
	}
	@Override
	public void initialize(HttpRequest request) {
		holder.credential.initialize(request);
		request.setConnectTimeout(180000);
		request.setReadTimeout(180000);
	}
}
