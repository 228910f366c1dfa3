package com.htc.lucy.sync.cloud;

import com.google.api.services.drive.Drive;

/**
 * The root URL every Drive client of the app is built with: Drive's own unless the system
 * property lucy.drive.rootUrl names another server (e.g. http://127.0.0.1:8089/ for the
 * Drive stand-in in stubs/).
 */
public final class DriveRootUrl {
	public static final String PROPERTY = "lucy.drive.rootUrl";

	private DriveRootUrl() {
	}

	public static String get() {
		String url = System.getProperty(PROPERTY);
		return url == null || url.length() == 0 ? Drive.DEFAULT_ROOT_URL : url;
	}
}
