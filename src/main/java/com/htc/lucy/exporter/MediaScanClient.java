/*
 * Registers exported JPEG files with the media scanner and returns their content URIs. The
 * constructor connects right away. Once connected, every file is queued for scanning. Each
 * completed scan adds its URI, and when the URI count reaches the file count, the connection
 * closes and the callback receives the list.
 */
package com.htc.lucy.exporter;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
	public MediaScanClient(NoteShareController pthis, Context context, List<File> files, UriListCallback callback) {
		controller = pthis;
		this.files = files;
		scannedUris = new ArrayList<Uri>(files.size());
		connection = new MediaScannerConnection(context, this);
		this.callback = callback;
		connection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		// With an empty list nothing is scanned, so the callback is never called.
		if (files != null && files.size() > 0) {
			for (File file : files) {
				connection.scanFile(file.getAbsolutePath(), "image/jpeg");
			}
		}
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// After a cancel, the first completed scan closes the connection and the callback is never
		// called.
		if (controller.cancelled) {
			connection.disconnect();
		} else {
			scannedUris.add(uri);
			if (scannedUris.size() >= files.size()) {
				connection.disconnect();
				callback.onUrisReady(scannedUris);
			}
		}
	}

	final NoteShareController controller;
	private List<File> files;
	private ArrayList<Uri> scannedUris;
	private MediaScannerConnection connection;
	private UriListCallback callback;
}
