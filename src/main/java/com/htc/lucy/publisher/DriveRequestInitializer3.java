/*
 * Prepares every Drive HTTP request built for the indexer by applying the indexer's OAuth
 * credential, then setting connect and read timeouts of 180,000 ms each.
 */
package com.htc.lucy.publisher;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

class DriveRequestInitializer3 implements HttpRequestInitializer {
	final GoogleDriveArticleIndexer owner;

	DriveRequestInitializer3(GoogleDriveArticleIndexer indexer) {
		owner = indexer;
	}

	@Override
	public void initialize(HttpRequest httpRequest) {
		// The indexer's credential is shared by every Drive service it builds.
		owner.credential.initialize(httpRequest);
		
		//Set the timeouts to 180 seconds
		int connectionTimeout = 180 * 1000; // 180 seconds
		int readTimeout = 180 * 1000; // 180 seconds
		httpRequest.setConnectTimeout(connectionTimeout);
		httpRequest.setReadTimeout(readTimeout);
	}
}
