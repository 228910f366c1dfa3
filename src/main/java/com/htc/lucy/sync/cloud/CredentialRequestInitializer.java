/*
 * Prepares each HTTP request it is given. The wrapped Google account credential first sets up the
 * request, and then the connect and read timeouts are both set to 180000 ms, which is three
 * minutes.
 */
package com.htc.lucy.sync.cloud;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

final class CredentialRequestInitializer implements HttpRequestInitializer {
	final GoogleAccountCredential credential;
	CredentialRequestInitializer(GoogleAccountCredential c) {
		credential = c;
	}
	@Override
	public void initialize(HttpRequest request) {
		credential.initialize(request);
		request.setConnectTimeout(180000);
		request.setReadTimeout(180000);
	}
}
