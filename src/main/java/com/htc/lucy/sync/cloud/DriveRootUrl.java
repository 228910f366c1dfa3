package com.htc.lucy.sync.cloud;

import com.google.api.services.drive.Drive;

/**
 * The root URL every Drive client of the app is built with: Drive's own unless the system
 * property lucy.drive.rootUrl names another server (e.g. http://127.0.0.1:8089/ for the
 * Drive stand-in in stubs/). Likewise the base of Drive's web hosting links to published
 * folders: lucy.drive.hostUrl, else https://googledrive.com/host/.
 */
public final class DriveRootUrl {
	public static final String PROPERTY = "lucy.drive.rootUrl";
	public static final String HOST_PROPERTY = "lucy.drive.hostUrl";

	private DriveRootUrl() {
	}

	public static String get() {
		String url = System.getProperty(PROPERTY);
		return url == null || url.length() == 0 ? Drive.DEFAULT_ROOT_URL : url;
	}

	public static String hostUrl() {
		String url = System.getProperty(HOST_PROPERTY);
		return url == null || url.length() == 0 ? "https://googledrive.com/host/" : url;
	}
}
