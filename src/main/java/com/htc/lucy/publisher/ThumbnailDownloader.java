/*
 * Fetches a post's thumbnail image to its local image path. startThumbnailDownload builds the
 * image URL from the post, wraps it in a one-item DownloadTask and hands that task to the shared
 * ResourceDownloadManager, with this class as its PathResolver. resolveUrl makes a blocking HTTP
 * GET and writes the body to the given temp path, returning null on failure.
 */
package com.htc.lucy.publisher;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

import com.htc.lucy.browsing.ImagePaths;
import com.htc.lucy.sync.CancelChecker;
import com.htc.lucy.sync.DownloadTask;
import com.htc.lucy.sync.PathResolver;
import com.htc.lucy.sync.ResourceDownloadManager;
import com.htc.lucy.util.AppConfig;

public class ThumbnailDownloader implements PathResolver {

	private static final String LOG_TAG = "LucySyncPublish";

	/**
	 * Submit download thumbnail task to DownloadManager
	 * @param context
	 * @param syncedLatch : CountDownLatch which can be counted down when this download finished
	 * @param post : target post
	 * @param checker : CancelChecker instance which decides if this request should be canceled
	 */
	public static DownloadTask startThumbnailDownload(Context context, CountDownLatch syncedLatch, PostEntry post, CancelChecker checker) {
		DownloadTask task = null;
		// With no post or no URL there is nothing to fetch and the caller gets null, as it also
		// does when the image file already exists.
		if (post == null || TextUtils.isEmpty(post.url)) {
			return task;
		}

		String dstPath = ImagePaths.getImagePath(post);
		File file = new File(dstPath);
		// An existing file is reused, so no task is queued and no listener is attached.
		if (!file.exists()) {
			String imgBaseUrl = null;
			// A published post's URL is taken as the folder that holds the image. Otherwise the
			// last path segment is dropped: url a/b/page.html gives base a/b, and fileName
			// thumb.png then gives a/b/thumb.png.
			if (post.published) {
				imgBaseUrl = post.url;
			} else {
				int pos = post.url.lastIndexOf("/");
				imgBaseUrl = post.url.substring(0, pos);
			}
			String imgUrl = imgBaseUrl + File.separator + post.fileName;

			ArrayList list = new ArrayList(1);
			NamedSyncItem item = new NamedSyncItem(imgUrl, dstPath);
			list.add(item);
			ArrayDeque items = new ArrayDeque(list);
			// The queue holds just the one item, and this class resolves its URL.
			task = new DownloadTask(items, new ThumbnailDownloader(), 2);
			task.setListener(new ThumbnailDownloadListener(context, syncedLatch, post.summary));
			task.setCancelChecker(checker);
			ResourceDownloadManager.getInstance().addTask(task);
		}

		return task;
	}

	@Override
	public String resolveUrl(String remoteUrl, String tempPath) {
		// Returns the absolute path of the written file, or null if the request or the write
		// failed.
		return download(remoteUrl, tempPath, false);
	}

	// streamCopy: copy the entity through a buffer instead of writing it directly
	private String download(String address, String tempPath, boolean streamCopy) {
		HttpGet httpRequest = null;
		HttpResponse httpResponse = null;
		InputStream in = null;
		File fl = null;
		FileOutputStream out = null;
		String filePath = null;
		HttpClient httpclient = null;

		if (AppConfig.debugMode) {
			Log.d(LOG_TAG, "Start Downloading article thumbnail, URL:" + address);
		}

		try {
			httpRequest = new HttpGet(address);
			httpclient = new DefaultHttpClient();
			HttpParams param = httpclient.getParams();
			// Connect and socket read timeouts are both three minutes, the same as the Drive
			// clients use.
			param.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 180 * 1000);
			param.setParameter(CoreConnectionPNames.SO_TIMEOUT, 180 * 1000);
			httpResponse = httpclient.execute(httpRequest);
			// Code stays 0 when no response came back, so that case goes to the non-200 branch.
			int code = 0;
			if (httpResponse != null) {
				code = httpResponse.getStatusLine().getStatusCode();
			}
			if (code == 200) {
				int bufferSize = 512 * 1024;
				fl = new File(tempPath);
				File file = fl.getParentFile();
				if (file != null) { // tempPath's parent folder may not exist
					// mkdirs creates every missing folder on the path, so the FileOutputStream
					// below can open the file.
					if ( !file.exists() ) {
						file.mkdirs();
					}
				}

				byte[] buffer = new byte[bufferSize];
				out = new FileOutputStream(fl);
				if (!streamCopy) {
					// With streamCopy false, which resolveUrl always passes, the entity writes
					// itself straight into the file.
					httpResponse.getEntity().writeTo(out);
				} else {
					in = httpResponse.getEntity().getContent();
					for (int len; (len = in.read(buffer, 0, buffer.length)) != -1; ) {
						out.write(buffer, 0, len);
					}
				}

				out.flush();
				// sync forces the bytes to storage before the path is returned, so whoever reads
				// that path sees the whole image.
				out.getFD().sync();

				if (AppConfig.debugMode) {
					Log.d(LOG_TAG, "End Downloading article thumbnail, URL:" + address);
				}

				// filePath is set only here, so every failure path returns null.
				filePath = fl.getAbsolutePath();
			} else {
				Log.d(LOG_TAG, "Network problem error code:" + code);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.d("Lucy", "HttpGet: Getting publish article thumbnail File fails");
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("Lucy", "Getting publish article thumbnail File fails due to File IO error");
		} finally {
			if ( null != in ) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			if (httpclient != null) {
				// Each call makes its own client, so shutting down its connection manager releases
				// that call's connections.
				httpclient.getConnectionManager().shutdown();
			}
		}

		return filePath;
	}
}
