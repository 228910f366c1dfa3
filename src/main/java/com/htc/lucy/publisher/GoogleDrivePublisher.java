/*
 * Publishes a site template from app assets into Google Drive, and records its location in
 * preferences and in a Drive file property. deploySite starts a DeployTask thread, which finds the
 * existing site through deploy, updates its root files, or creates a new root folder. Asset files
 * are copied to a local directory, and each one is handed to DrivePublisher with a callback. The
 * callbacks and this class share siteInfo, listener, pendingItems, the timing totals and the
 * cancelled flag, guarded by lock. cancel clears that state and never clears cancelled again, so
 * later Drive attempts fail at once in throwIfCancelled.
 */
package com.htc.lucy.publisher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.ChildList;
import com.google.api.services.drive.model.ChildReference;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.Property;
import com.htc.lucy.LucyApplication;
import com.htc.lucy.datamodel.ResourceManager;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteUtils;
import com.htc.lucy.sync.cloud.DriveRootUrl;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleDrivePublisher implements SiteDeployer {

	static final String TAG = GoogleDrivePublisher.class.getSimpleName();
	/**
	 * Local staging directory for the template; copyAssets fills it and cancel deletes it.
	 */
	private final String rootDir = ResourceManager.getFilesDirPath()
			+ "/SiteTemplate";
	/**
	 * Shared with the callbacks. Set from loadSiteInfo's result, by deploy on a version mismatch,
	 * or by BlogRootCallback; cancel sets it to null.
	 */
	SiteDeployResult siteInfo;
	SiteDeployCallback listener;
	private String assetPath;
	final Object lock = new Object();
	/**
	 * Set only by cancel and never reset; checked before each Drive attempt and by the upload
	 * callbacks, so late results are dropped.
	 */
	boolean cancelled = false;
	/**
	 * Files still waiting for upload; callbacks remove finished items under lock, and the deploy
	 * completes when the list is empty.
	 */
	final ArrayList<PublishItem2> pendingItems = new ArrayList<PublishItem2>();
	final GoogleAccountCredential credential;
	/**
	 * App versionName, or "unknown"; compared with the version stored in the site property to
	 * decide whether the root must be re-deployed.
	 */
	final String version;

	/**
	 * Milliseconds of upload work and of retry sleeps, added up and passed to onDeployed; cancel
	 * resets both.
	 */
	long backoffTime = 0, elapsedTime = 0;
	private Context context = null;
	private final ConnectivityManager connectivityManager;
	private DrivePublisher uploader;
	private final AssetManager assets;

	/**
	 * Builds an OAuth2 credential for the full Drive and app-data scopes on the given account; in
	 * debug mode it raises the Google client's java.util.logging level to ALL.
	 */
	public GoogleDrivePublisher(Context context, String accountName) {
		List<String> scopes = new LinkedList<String>();
		scopes.add(DriveScopes.DRIVE);
		scopes.add(DriveScopes.DRIVE_APPDATA);
		this.context = context;
		this.credential = GoogleAccountCredential.usingOAuth2(context, scopes);
		credential.setSelectedAccountName(accountName);
		if (AppConfig.debugMode) {
			java.util.logging.Logger.getLogger("com.google.api.client")
					.setLevel(Level.ALL);
		}
		this.connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		uploader = new DrivePublisher(context, accountName);
		assets = context.getAssets();
		String ver = null;
		try {
			ver = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			ver = "unknown";
			e.printStackTrace();
		}
		this.version = ver;

	}

	/**
	 * Builds a new Drive client on each call, aimed at DriveRootUrl and using
	 * DriveRequestInitializer2 for auth and timeouts.
	 */
	private Drive buildDriveService() {
		return new Drive.Builder(AndroidHttp.newCompatibleTransport(),
				new GsonFactory(), credential)
				.setRootUrl(DriveRootUrl.get()).setHttpRequestInitializer(new DriveRequestInitializer2(this))
				.build();
	}

	/**
	 * No active network, or one that is not connected, counts as unavailable; the retry loops use
	 * this to count offline failures.
	 */
	private boolean isNetworkUnavailable() {
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo == null || !networkInfo.isConnected();
	}

	/**
	 * Turns a cancel from another thread into a PublishException, so retry loops stop at the start
	 * of their next attempt.
	 */
	private void throwIfCancelled() throws PublishException {
		synchronized (lock) {
			if (cancelled) {
				throw new PublishException();
			}
		}
	}

	/**
	 * Writes ssr as JSON into a private "siteInfo" property on the file whose id is indexDbPath,
	 * or on the app-data folder after a notFound reply.
	 * siteName goes under the "version" key, which deploy compares with the app version. Makes up
	 * to 10 attempts. PublishException and auth errors propagate; other failures back off and
	 * retry.
	 */
	void uploadSiteInfo(SiteDeployResult ssr) throws PublishException,
			UserRecoverableAuthIOException {
		int retry = 10, errorCount = 0;
		boolean notFoundError = false;
		long startTime = System.currentTimeMillis(), endTime = 0;
		double waitTime = 2;
		for (int i = 0; i < retry; ++i) {
			try {
				throwIfCancelled();
				Drive service = buildDriveService();
				/*
				 * check app data dir exist
				 */
				String targetId = ssr.indexDbPath;
				if (notFoundError) {
					// Set after a notFound reply: this attempt first fetches the app-data folder,
					// id only, and the insert then targets it.
					Drive.Files.Get get = service.files().get("appdata");
					get.setFields("id");
					targetId = get.execute().getId();
				}
				JSONObject json = new JSONObject();
				json.put("indexDB", ssr.indexDbPath);
				json.put("siteId", ssr.siteId);
				json.put("version", ssr.siteName);
				Property prop = new Property();
				prop.setKey("siteInfo");
				prop.setValue(json.toString());
				prop.setVisibility("PRIVATE");
				service.properties().insert(targetId, prop).execute();
				// Measured from method entry, so it also covers earlier failed attempts and their
				// sleeps.
				endTime = System.currentTimeMillis() - startTime;
				synchronized (lock) {
					elapsedTime += endTime;
				}
				break;
			} catch (PublishException e) {
				throw e;
			} catch (UserRecoverableAuthIOException e) {
				throw e;
			} catch (Exception e) {
				Logger2.logWarn(TAG,
						"update site info get exception !!");
				e.printStackTrace();
				// Matched by exact class, so only a plain GoogleJsonResponseException has its
				// first error reason checked. A notFound reply moves the next attempt to the
				// app-data folder with no sleep and no count.
				if (e.getClass().equals(GoogleJsonResponseException.class)) {
					GoogleJsonResponseException ge = ((GoogleJsonResponseException) e);
					Logger2.logWarn(TAG,
							"GoogleJsonResponseException "
									+ ge.getDetails());
					String reason = ge.getDetails() == null ? null : ge.getDetails().getErrors().get(0)
							.getReason();
					if ("notFound".equals(reason)) {
						notFoundError = true;
						continue;
					}
				}
				if (isNetworkUnavailable()) {
					errorCount++;
				}
				// errorCount grows only while offline, so server errors with the network up use
				// all 10 attempts. Three offline failures stop the loop early. Either way the
				// method then returns without throwing.
				if (errorCount == 3 || i == retry) {
					break;
				}
				// use truncated exponential backoff for server error
				waitTime = Math.pow(2, (double) i / 2);
				try {
					// The wait is 2^(i/2) seconds plus up to one second of jitter: i=0 gives 1–2
					// s, i=4 gives 4–5 s, i=9 gives about 22.6–23.6 s.
					long waitTimeMillis = (long) (1000 * (waitTime + Math
							.random()));
					backoffTime += waitTimeMillis;
					Logger2.logWarn(TAG,
							"Back-off update site info waiting time "
									+ waitTimeMillis + "ms");
					// An interrupt only cuts the sleep short; the loop goes on to the next
					// attempt.
					Thread.sleep(waitTimeMillis);
				} catch (InterruptedException e2) {
				}
			}
		}
	}

	/**
	 * Always queries Drive, skipping the preference cache, and applies the version check;
	 * DeployTask uses it.
	 */
	public SiteDeployResult loadSiteInfo() throws UserRecoverableAuthIOException,
			JSONException, PublishException, PublishCancelledException,
			PublishFormatException {
		return deploy(true, true);
	}

	/**
	 * Resolves the published site. Unless refreshing, it returns the id, index and link cached in
	 * preferences when all three are non-empty. Otherwise it finds index.db on Drive, reads its
	 * siteInfo property (falling back to app-data), confirms the root folder is not trashed,
	 * optionally checks the version, and caches the result.
	 */
	@Override
	public SiteDeployResult deploy(boolean refreshMode,
			boolean versionCheckMode) throws UserRecoverableAuthIOException,
			JSONException, PublishException, PublishCancelledException,
			PublishFormatException {
		Logger2.logInfo(TAG, "start load site info");
		long startTime = System.currentTimeMillis(), endTime = 0;
		SiteDeployResult ssr = new SiteDeployResult();
		if (!refreshMode) {
			ssr.indexDbPath = LucyPreferences
					.getPublishIndexDb(LucyApplication.getAppContext());
			ssr.siteId = LucyPreferences.getPublishSiteId(LucyApplication
					.getAppContext());
			ssr.siteLink = LucyPreferences
					.getPublishSiteLink(LucyApplication.getAppContext());
			if (!TextUtils.isEmpty(ssr.indexDbPath)
					&& !TextUtils.isEmpty(ssr.siteId)
					&& !TextUtils.isEmpty(ssr.siteLink)) {
				return ssr;
			}
		}
		// Ten attempts with the same offline counting and backoff as uploadSiteInfo. If the loop
		// ends before siteId was read, the check after it throws PublishException.
		int retry = 10, errorCount = 0;
		double waitTime = 2;
		for (int i = 0; i < retry; ++i) {
			try {
				throwIfCancelled();
				Drive service = buildDriveService();
				Drive.Files.List list = service.files().list();
				// Matches untrashed files titled index.db with that file type's MIME type; only
				// the first match is used after this.
				list.setQ("title = 'index.db' and mimeType = '"
						+ NoteUtils.getMimeType("index.db")
						+ "' and trashed = false ");
				List<File> files = listAllFiles(list);
				if (files == null) { // no res
					throw new PublishCancelledException();
				}
				Logger2.logInfo(TAG,
						"Find indexDB file count: " + files.size());
				if (files.size() <= 0) {
					throw new PublishCancelledException();
				}
				String fileId = files.get(0).getId();
				JSONObject json = getPropertyByFileId(fileId);
				if (json == null) {
					// try get from appdata
					json = getPropertyByFileId("appdata");
				}
				if (json == null) {
					throw new PublishCancelledException();
				}
				ssr.indexDbPath = json.getString("indexDB");
				ssr.siteId = json.getString("siteId");
				// The link is the host URL followed by the root folder id.
				ssr.siteLink = DriveRootUrl.hostUrl() + ssr.siteId;
				if (json.has("version")) {
					ssr.siteName = json.getString("version");
				} else {
					ssr.siteName = "";
				}
				// Fetches only the trashed label of the root folder; a trashed root counts as no
				// site.
				Drive.Files.Get get = buildDriveService().files().get(ssr.siteId);
				get.setFields("labels/trashed");
				File blogroot = get.execute();
				if (blogroot.getLabels().getTrashed()) {
					throw new PublishCancelledException();
				}
				// check site version,if needed redeploy
				if (versionCheckMode
						&& (TextUtils.isEmpty(ssr.siteName) || !ssr.siteName
								.equals(version))) {
					Logger2.logWarn(TAG, "cloud ver:" + ssr.siteName
							+ ", local ver:" + version
							+ " re-deploy blog root");
					// Stored before throwing, so DeployTask's update path still has the site id.
					// For example, a property with no version key gives siteName "", which always
					// triggers this path.
					siteInfo = ssr;
					throw new PublishFormatException();
				}
				endTime = System.currentTimeMillis() - startTime;
				elapsedTime += endTime;
				// Cached so a later non-refresh deploy can return without contacting Drive.
				LucyPreferences.setPublishIndexDb(LucyApplication
						.getAppContext(), ssr.indexDbPath);
				LucyPreferences.setPublishSiteId(
						LucyApplication.getAppContext(), ssr.siteId);
				LucyPreferences.setPublishSiteLink(LucyApplication
						.getAppContext(), ssr.siteLink);
				break;
			} catch (PublishException e) {
				throw e;
			} catch (UserRecoverableAuthIOException e) {
				throw e;
			} catch (PublishCancelledException e) {
				// A missing index file, a missing property, a trashed root or a notFound reply all
				// clear the local article index before propagating.
				GoogleDriveArticleIndexer.clearIndex(context);
				throw e;
			} catch (JSONException e) {
				throw e;
			} catch (PublishFormatException e) {
				throw e;
			} catch (Exception e) {
				Logger2.logWarn(TAG,
						"fetch site info get exception !!");
				e.printStackTrace();
				if (e.getClass()
						.equals(com.google.api.client.googleapis.json.GoogleJsonResponseException.class)) {
					com.google.api.client.googleapis.json.GoogleJsonResponseException ge = ((com.google.api.client.googleapis.json.GoogleJsonResponseException) e);
					Logger2.logWarn(TAG,
							"GoogleJsonResponseException "
									+ ge.getDetails());
					String reason = ge.getDetails() == null ? null : ge.getDetails().getErrors().get(0)
							.getReason();
					if ("notFound".equals(reason)) {
						GoogleDriveArticleIndexer.clearIndex(context);
						throw new PublishCancelledException();
					}
				}
				if (isNetworkUnavailable()) {
					errorCount++;
				}
				// Unlike uploadSiteInfo, a notFound reason above is final rather than a reason to
				// retry elsewhere.
				if (errorCount == 3 || i == retry) {
					break;
				}
				// use truncated exponential backoff for server error
				waitTime = Math.pow(2, (double) i / 2);
				try {
					long waitTimeMillis = (long) (1000 * (waitTime + Math
							.random()));
					backoffTime += waitTimeMillis;
					Logger2.logWarn(TAG,
							"Back-off fetch site info waiting time "
									+ waitTimeMillis + "ms");
					Thread.sleep(waitTimeMillis);
				} catch (InterruptedException e2) {
				}
			}
		}
		if (ssr.siteId == null) {
			throw new PublishException();
		}
		return ssr;
	}

	@Override
	public void setEnvironment(PublishEnvironment env) {

	}

	/**
	 * Stores the asset path and listener for the callbacks, then runs DeployTask on a new thread,
	 * so results arrive only through the listener.
	 */
	@Override
	public void deploySite(String parentId, String rootTitle, String assetPath,
			SiteDeployCallback listener) {
		this.assetPath = assetPath;
		this.listener = listener;
		Logger2.logInfo(TAG, "gdrive deploy, title:"
				+ rootTitle + " ,parent:" + parentId + " ,asset path:"
				+ assetPath);
		new Thread(new DeployTask(this, rootTitle, parentId)).start();
	}

	final void startUpdate() {
		processUpdateItems();
	}

	/**
	 * Uploads a single folder item; once Drive returns its id, BlogRootCallback goes on with
	 * processItems.
	 */
	void createBlogRoot(String rootTitle, String parentId) {
		Logger2.logInfo(TAG, "create blog root, title:"
				+ rootTitle + " ,parent:" + parentId);
		FolderItem rootItem = new FolderItem(rootTitle, parentId);
		uploader.publishItem(rootItem, new BlogRootCallback(this));
	}

	/**
	 * Copies in 1 KB chunks until end of stream; the caller closes both streams.
	 */
	private void copyStream(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Stages the top-level entries of the asset folder into rootDir. An error on one file is
	 * logged and the rest still copy; a failed listing returns with nothing copied.
	 */
	private void copyAssets(String path) {
		java.io.File destDir = new java.io.File(rootDir);
		if(destDir.exists()) {
			destDir.delete();
			destDir.mkdir();
		} else {
			destDir.mkdir();
		}

		String[] files = null;
		try {
			files = assets.list(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (files == null) 
			return;
		for (String filename : files) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = assets.open(path + "/" + filename);
				java.io.File outFile = new java.io.File(destDir, filename);
				out = new FileOutputStream(outFile);
				copyStream(in, out);
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Stages the assets, queues each regular file as an upload into the site root, then publishes
	 * a snapshot of the queue with IndexUploadCallback. Any failure, including an empty queue
	 * raised as NoItemsException, is reported to the listener and cancels the deploy.
	 */
	final void processItems() {
		Logger2.logInfo(TAG, "start process items");
		try {
			// copy asset files to local dir
			Logger2.logDebug(TAG, "asset path:"+assetPath);
			copyAssets(assetPath);
			// create upload items from local dir
			java.io.File baseDir = new java.io.File(rootDir);
			java.io.File[] files = baseDir.listFiles();
			if (files != null) {
				for (java.io.File file : files) {
					if (!file.isDirectory()) {
						// The parent is the root folder id that BlogRootCallback stored in
						// siteInfo.
						PublishItem2 item = new PublishItem2(
								file.getPath(), file.getName(), 
								NoteUtils.getMimeType(file.getName()), 
								siteInfo.siteId);
						synchronized (lock) {
							pendingItems.add(item);
						}
					}
				}
			}
			int itemsNumber;
			List<PublishItem2> snapshot;
			synchronized (lock) {
				itemsNumber = pendingItems.size();
				// A copy is iterated because callbacks may remove finished items from pendingItems
				// while publishing is still going on.
				snapshot = new ArrayList<PublishItem2>(pendingItems);
			}
			if (itemsNumber == 0) {
				throw new NoItemsException(GoogleDrivePublisher.this);
			}
			for (final PublishItem2 item : snapshot) {
				// Every callback gets the same itemsNumber, so progress percentages share one
				// denominator.
				uploader.publishItem(item, new IndexUploadCallback(GoogleDrivePublisher.this,
						itemsNumber));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			synchronized (lock) {
				if (listener != null) {
					listener.onError(ex);
				}
			}
			cancel();
		}
	}

	/**
	 * Update counterpart of processItems. It lists the root folder's non-folder, untrashed
	 * children and maps each title to its file id. It then queues each staged file except
	 * index.db, with the matching existing id in description, and uses UpdateUploadCallback.
	 */
	void processUpdateItems() {
		Logger2.logInfo(TAG, "start process update items");
		try {
			// copy asset files to local dir
			Logger2.logDebug(TAG, "asset path:"+assetPath);
			copyAssets(assetPath);
			// create upload items from local dir ?
			java.io.File baseDir = new java.io.File(rootDir);
			java.io.File[] files = baseDir.listFiles();
			Drive.Children.List list = buildDriveService().children().list(siteInfo.siteId);
			list.setQ("mimeType != 'application/vnd.google-apps.folder' and trashed = false");
			// A single list request; no page token is followed.
			ChildList childList = list.execute();
			List<ChildReference> items = childList.getItems();
			Map<String, String> titleIdMapping = new HashMap<String, String>();
			Logger2.logWarn(TAG, "fid:title");
			// One extra Get per child to learn its title; when titles repeat, the last id seen
			// wins.
			for(ChildReference item : items) {
				String id = item.getId();
				Drive.Files.Get get = buildDriveService().files().get(id);
				File file = get.execute();
				String title = file.getTitle();
				titleIdMapping.put(title, id);
				Logger2.logError(TAG, id+":"+title);
			}
			
			if (files != null) {
				for (java.io.File file : files) {
					// index.db is not re-uploaded here, so the index id loaded into siteInfo stays
					// as it was.
					if (!file.isDirectory() && !file.getName().equals("index.db")) {
						PublishItem2 item = new PublishItem2(
								file.getPath(), file.getName(), 
								NoteUtils.getMimeType(file.getName()), 
								siteInfo.siteId);
						// Null when no existing child has this title.
						item.description = titleIdMapping.get(file.getName());
						synchronized (lock) {
							pendingItems.add(item);
						}
					}
				}
			}
			int itemsNumber;
			List<PublishItem2> snapshot;
			synchronized (lock) {
				itemsNumber = pendingItems.size();
				snapshot = new ArrayList<PublishItem2>(pendingItems);
			}
			if (itemsNumber == 0) {
				throw new NoItemsException(GoogleDrivePublisher.this);
			}
			for (final PublishItem2 item : snapshot) {
				uploader.publishItem(item, new UpdateUploadCallback(GoogleDrivePublisher.this,
						itemsNumber));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			synchronized (lock) {
				if (listener != null) {
					listener.onError(ex);
				}
			}
			cancel();
		}
	}
	
	/**
	 * Final cleanup for both success and failure. It stops and drops the uploader and deletes the
	 * staged files and folder. Then, under lock, it marks cancelled and clears the shared state,
	 * so late callbacks see cancelled and return.
	 */
	@Override
	public void cancel() {
		try {
			if (uploader != null) {
				uploader.cancel();
			}
			uploader = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		java.io.File dir = new java.io.File(rootDir);
		if(dir.exists()) {
			java.io.File[] children = dir.listFiles();
			if (children != null) {
				for (java.io.File child : children) {
					child.delete();
				}
			}
			dir.delete();
		}
		synchronized (lock) {
			cancelled = true;
			siteInfo = null;
			assetPath = null;
			pendingItems.clear();
			listener = null;
			backoffTime = 0;
			elapsedTime = 0;
		}
	}

	/**
	 * Reads the private siteInfo property value as JSON. Auth and parse errors propagate; any
	 * other failure, such as an HTTP error reply, returns null so deploy can try the app-data
	 * folder.
	 */
	private JSONObject getPropertyByFileId(String id) 
			throws UserRecoverableAuthIOException, JSONException {
		JSONObject json = null;
		try {
			Drive service = buildDriveService();
			Drive.Properties.Get get = service.properties()
					.get(id, "siteInfo");
			get.setFields("value");
			Property prop = get.execute();
			json = new JSONObject(prop.getValue());
		} catch (UserRecoverableAuthIOException e) {
			throw e;
		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			Logger2.logWarn(TAG,
					"[getPropertyByFileId]fetch property get exception !!");
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Follows nextPageToken until it is null or empty, collecting every page. On an IOException
	 * the token is reset so the request can start again from page one, then the error propagates.
	 */
	private List<File> listAllFiles(Drive.Files.List request)
			throws IOException {
		List<File> result = new ArrayList<File>();
		do {
			try {
				FileList files = request.execute();
				result.addAll(files.getItems());
				request.setPageToken(files.getNextPageToken());
			} catch (IOException e) {
				request.setPageToken(null);
				throw e;
			}
		} while (request.getPageToken() != null
				&& request.getPageToken().length() > 0);
		return result;
	}
}
