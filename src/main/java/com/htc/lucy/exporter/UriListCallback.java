/*
 * Callback that receives the list of content URIs for the exported files.
 */
package com.htc.lucy.exporter;

import android.net.Uri;

import java.util.ArrayList;

interface UriListCallback {
	public void onUrisReady(ArrayList<Uri> uris);
}
