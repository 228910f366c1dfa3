/*
 * Uploads publish items to Google Drive through a priority queue that feeds a fixed pool of four
 * worker threads. publishItem adds a QueuedTask and calls dispatchNext, which starts one
 * UploadTask while a slot is free. Each task's TaskCallback returns the slot and dispatches again,
 * so queued items start in priority order as running ones end. The lock guards the queue, the
 * shutdown flag and the backoff counter that all tasks share. cancel stops dispatch and interrupts
 * the workers, which then fail at their next ensureNotShutdown check.
 */
package com.htc.lucy.publisher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import com.htc.lucy.util.AppConfig;
import com.htc.lucy.sync.cloud.DriveRootUrl;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DrivePublisher implements ItemPublisher2 {
	static final String TAG = DrivePublisher.class.getSimpleName();

	final GoogleAccountCredential credential;
	public ExecutorService executor;

	final Object lock = new Object();
	private boolean shutdown = false;
	/**
	 * Free upload slots, starting at the pool size of 4. dispatchNext takes one for each task it
	 * starts, and TaskCallback gives one back when a task ends.
	 */
	int availableSlots = 4;
	/**
	 * Ordered by QueuedTask.compareTo, which defers to PublishItem2.comparePriority; remove()
	 * takes the head, which is the item that compares lowest.
	 */
	private final PriorityQueue<QueuedTask> queue = new PriorityQueue<QueuedTask>();
	private final ConnectivityManager connectivityManager;

	/**
	 * The credential asks for the full Drive and app-data scopes for the chosen account, and every
	 * client built by getDrive reuses it.
	 */
	public DrivePublisher(Context context, String accountEmail) {
		List<String> scopes = new LinkedList<String>();
		scopes.add(DriveScopes.DRIVE);
		scopes.add(DriveScopes.DRIVE_APPDATA);
		credential = GoogleAccountCredential.usingOAuth2(context, scopes);
		credential.setSelectedAccountName(accountEmail);

		if (AppConfig.debugMode) {
			Logger.getLogger("com.google.api.client").setLevel(Level.ALL);
		}

		executor = Executors.newFixedThreadPool(4);

		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static String getHostName(PublishEnvironment env) {
		return "googledrive.com";
	}

	public static String getHomeUrl(PublishEnvironment env) {
		return "https://drive.google.com/?tab=wo&authuser=0#query?view=2&filter=collections&containers=0&sourceClientService=DriveSdk&sourceId=YOUR_DRIVE_APP_ID";
	}

	private static Drive buildDriveService(Context context, GoogleAccountCredential credential) {
		return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(),
				credential)
				.setRootUrl(DriveRootUrl.get()).setHttpRequestInitializer(new CredentialInitializer(credential))
				.build();
	}

	/**
	 * Makes one cheap about() call with a fresh credential. On success the result stays as
	 * constructed. A UserRecoverableAuthIOException maps to NeedRequestPermission, and any other
	 * exception maps to Fail; in both cases the exception is kept in error.
	 */
	public static CheckResult checkPermission(Context context, String accountEmail) {
		CheckResult result = new CheckResult();
		try {
			List<String> scopes = new LinkedList<String>();
			scopes.add(DriveScopes.DRIVE);
			scopes.add(DriveScopes.DRIVE_APPDATA);

			GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, scopes);
			credential.setSelectedAccountName(accountEmail);
			Log.i(TAG, "[checkPermission] check permission");
			Drive drive = buildDriveService(context, credential);
			drive.about().get().execute();
		} catch (UserRecoverableAuthIOException e) {
			e.printStackTrace();
			result.status = PreprocessStatus.NeedRequestPermission;
			result.error = e;
		} catch (Exception e) {
			e.printStackTrace();
			result.status = PreprocessStatus.Fail;
			result.error = e;
		}
		return result;
	}

	@Override
	public PublishTarget prepare(PublishTarget target, List<PublishItem2> items) {
		// folderName becomes the Drive host URL followed by the target's folder id; the items list
		// is not used.
		target.folderName = DriveRootUrl.hostUrl() + target.folderId;
		return target;
	}

	@Override
	public void setEnvironment(PublishEnvironment env) {
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void start(Context context, PrepareResultListener listener) {
		// No preparation is needed, so the listener is answered at once with a null result.
		listener.onResult(null);
	}

	@Override
	public void setTarget(PublishTarget target) {
	}

	@Override
	public void publishItem(PublishItem2 item, ItemPublishListener listener) {
		synchronized (lock) {
			queue.add(new QueuedTask(item, listener));
			dispatchNext();
		}
	}

	/**
	 * Each UploadTask adds its backoff sleep and elapsed time here, only on success; cancel only
	 * logs these totals.
	 */
	long totalWaitMs = 0;
	long totalUploadMs = 0;

	final void dispatchNext() {
		synchronized (lock) {
			if (!shutdown) {
				// Starts at most one task per call. The next start comes from a TaskCallback
				// completion or from another publishItem.
				if (availableSlots > 0 && queue.size() > 0) {
					QueuedTask q = queue.remove();
					Log.i(TAG, String.format(Locale.US, "Execute task %s priority %d", q.task.sourcePath, q.task.priority));
					UploadTask task = new UploadTask(this, new TaskCallback(this, q));
					task.executeOnExecutor(executor, q.task);
					availableSlots--;
				}
			}
		}
	}

	@Override
	public void cancel() {
		synchronized (lock) {
			// Once shutdown is set, later dispatchNext calls do nothing and ensureNotShutdown
			// throws.
			shutdown = true;
			queue.clear();
			executor.shutdownNow();
			Log.i(TAG, String.format(Locale.US, "Publish finish, upload time %d ms, waiting time %d ms !!", totalUploadMs, totalWaitMs));
		}
	}

	final void ensureNotShutdown() throws PublishException {
		synchronized (lock) {
			if (shutdown) {
				throw new PublishException();
			}
		}
	}

	/**
	 * Backoff exponent shared by all UploadTasks. Failures raise it up to 10, and a successful
	 * folder creation, insert or rename resets it to 0, so one success shortens the next wait of
	 * every task.
	 */
	int backoffCount = 0;

	/**
	 * Builds a new client on each call. Replacing the request initializer drops the credential the
	 * builder was given, so DriveRequestInitializer applies it again along with the timeouts.
	 */
	final Drive getDrive() {
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(),
                                 credential).setRootUrl(DriveRootUrl.get()).setHttpRequestInitializer(new DriveRequestInitializer(this))
                                            .build();
	}

	final boolean isOffline() {
		// Offline means there is no active network or the active one is not connected; UploadTask
		// uses this to count network failures.
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return true;
		} else {
			return false;
		}
	}
}
