/*
 * Authorizes each request with the given Google account credential, then sets connect and read
 * timeouts of 180000 ms (three minutes); used by the client that checkPermission builds.
 */
package com.htc.lucy.publisher;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

final class CredentialInitializer implements HttpRequestInitializer {
	final GoogleAccountCredential credential;
	CredentialInitializer(GoogleAccountCredential credential) {
		this.credential = credential;
	}

	@Override
	public void initialize(HttpRequest req) {
		credential.initialize(req);
		req.setConnectTimeout(180000);
		req.setReadTimeout(180000);
	}
}
