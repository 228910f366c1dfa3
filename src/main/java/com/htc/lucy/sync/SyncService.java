/*
 * Runs an Android service that turns incoming intents into full syncs, notebook syncs, forced
 * single-note downloads, single-note uploads, cancellations and logout against a remote store.
 * Running tasks are tracked in the five-slot list mRunningPool, indexed by role, and every read or
 * write of it after onCreate happens inside synchronized (mRunningPool). Single downloads and
 * uploads pass through concurrent queues to tryExecuteDownload and tryExecuteUpload. These look at
 * the sync, download and upload slots and then run, requeue, defer to a scheduler thread, or drop
 * each task. Most request paths end by asking isServiceStopable whether the service may stop, and
 * that method also finishes a logout once its wait list of session ids is empty.
 */
package com.htc.lucy.sync;

import android.accounts.Account;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lucy.account.LucyAccounts;
import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.datamodel.Note;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.sync.cloud.AuthException;
import com.htc.lucy.sync.cloud.CancelledException;
import com.htc.lucy.sync.cloud.ConflictException;
import com.htc.lucy.sync.cloud.GoogleDriveStorage;
import com.htc.lucy.sync.cloud.RemoteSyncApi;
import com.htc.lucy.sync.cloud.StorageException;
import com.htc.lucy.sync.cloud.TokenException;
import com.htc.lucy.sync.cloud.UploadException;
import com.htc.lucy.sync.data.NoteController;
import com.htc.lucy.util.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncService extends Service {
	// service tag
	private static final String TAG = "LucySyncCloud";
	
	/**
	 * Registered in onCreate for the three notification actions and unregistered in onDestroy.
	 */
	private NotifySyncNotesUpdateReceiver mNotifySyncNotesUpdateReceiver;

	// full sync
	FullSyncTask mFullSyncTask;

	// sync, single upload and download
	protected ArrayList<SyncTask> mRunningPool = new ArrayList<SyncTask>(5);
	// slots of mRunningPool
	static final int SYNC_INDEX = 0;
	/**
	 * A task's pendingCount is the slot it is stored into when it runs, so single uploads land in
	 * slot 1 and single downloads in slot 3. Slot 2 has no named constant, but tryExecuteDownload
	 * treats pendingCount 2 exactly like 3, and pendingCount 0 means the task would take the
	 * full-sync slot.
	 */
	static final int SINGLE_UPLOAD_INDEX = 1;
	static final int SINGLE_DOWNLOAD_INDEX = 3;
	static final int NOTEBOOK_SYNC_INDEX = 4;

	/**
	 * Both flags are set by excuteLogoutProcess. isRunningLogout makes tryExecuteDownload and
	 * tryExecuteUpload refuse work and keeps isServiceStopable false. isLogout makes
	 * isServiceStopable finish the logout once mWaitTaskList is empty, and that method clears it.
	 */
	boolean isRunningLogout = false;
	private boolean isLogout = false;

	/**
	 * Concurrent queues because they are offered to, polled and cleared outside the mRunningPool
	 * lock, for example by isServiceStopable and endTask.
	 */
	Queue<SingleDownloadTask> singleDownloadQueue = new ConcurrentLinkedQueue<SingleDownloadTask>();
	Queue<SingleNoteUploadTask> singleUploadQueue = new ConcurrentLinkedQueue<SingleNoteUploadTask>();

	/**
	 * Notebook syncs run one at a time on _singleExecutor, and single downloads run on
	 * _downloadExecutor. Full syncs and single uploads use AsyncTask.THREAD_POOL_EXECUTOR instead,
	 * so shutting these two down in endTask does not reach them.
	 */
	ExecutorService _singleExecutor = Executors.newSingleThreadExecutor();
	ExecutorService _downloadExecutor = Executors.newCachedThreadPool();

	/**
	 * Set when a task collides with a running task of the same status and is handed to a
	 * DownloadScheduler or UploadScheduler thread; endTask interrupts them on account removal.
	 */
	Thread runDownloadThread;
	Thread runUploadThread;

	/**
	 * Holds the session ids returned by endTask(true) during logout. cleanRunningStatus removes
	 * ids, and logout completes in isServiceStopable only when the list is empty.
	 */
	List<String> mWaitTaskList = new ArrayList<String>();

	// Callback
	SyncEventListener mSyncCallback = new NoteSyncListener(this);

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "[onBind] binder is " + mBinder);
		return mBinder;
	}

	/**
	 * The binder returned by onBind is a LogoutCondition built around this service, created when
	 * the service object is constructed.
	 */
	private final SyncServiceStub mBinder = new LogoutCondition(this);

	@Override
	public void onCreate() {
		Log.d(TAG, "[SyncService]SyncService onCreate()");
		
		// Five nulls give the list size 5, so get and set at indices 0 to 4 work; the constructor
		// capacity of 5 alone leaves the size at 0 and set would throw.
		mRunningPool.add(null);
		mRunningPool.add(null);
		mRunningPool.add(null);
		mRunningPool.add(null);
		mRunningPool.add(null);
		
		// The null check keeps onCreate from registering a second receiver instance.
		if (mNotifySyncNotesUpdateReceiver == null) {
			mNotifySyncNotesUpdateReceiver = new NotifySyncNotesUpdateReceiver();
			IntentFilter syncNotesFilter = new IntentFilter();
			syncNotesFilter.addAction("com.htc.lucy.ACTION_NOTES_UPDATE_NOTIFICATION");
			syncNotesFilter.addAction("com.htc.lucy.ACTION_LAUNCH_BROWSINGPAGE_BY_NOTIFICATION");
			syncNotesFilter.addAction("com.htc.lucy.ACTION_LAUNCH_REFRESH_PERMISSION_BY_NOTIFICATION");
			registerReceiver(mNotifySyncNotesUpdateReceiver, syncNotesFilter);
		}
		
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "[SyncService]SyncService onDestroy()");
		
		unregisterReceiver(mNotifySyncNotesUpdateReceiver);

		// shutdown stops the executors from accepting new tasks but lets already submitted ones
		// finish.
		if (_singleExecutor != null)
			_singleExecutor.shutdown();
		if (_downloadExecutor != null)
			_downloadExecutor.shutdown();
		
		super.onDestroy();
	}

	// the start method
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "[SyncService]onStartCommand");
		// A null intent arrives when the system restarts a sticky service, which is what the
		// START_STICKY returned after a logout request asks for; in that case only a pending
		// account removal is checked.
		if (intent != null) {
			String action = intent.getAction();
			Log.d(TAG, "service onStartCommand action:" + action);
			if (action.equals("com.htc.lucy.REQUEST_SYNC")) {
				startFullSyncTask(intent.getExtras());
			} else if (action.equals("com.htc.lucy.SCHEDULING_SYNC")) {
				startFullSyncTask(intent.getExtras());
			} else if (action.equals("com.htc.lucy.NOTEBOOK_SYNC")) {
				startNotebookSyncTask();
			} else if (action.equals("com.htc.lucy.FORCEGET_SINGLE_NOTE")) {
				startSingleSyncTask(intent.getExtras());
			} else if (action.equals("com.htc.lucy.SINGLE_UPLOAD")) {
				startSingleUploadTask(intent.getExtras());
			} else if (action.equals("com.htc.lucy.CANCEL_SYNC")) {
				cancelTask(intent.getExtras());
			} else if (action.equals("com.htc.lucy.ACTION_LOGOUT")) {
				excuteLogoutProcess();
				return Service.START_STICKY;
			}
		} else {
			// If removal was flagged but the account still exists, the flag is cleared and no
			// logout runs.
			if (LucyPreferences.isAccountRemoving(this)) {
				if (LucyAccounts.getLucyAccount(this) == null) {
					excuteLogoutProcess();
					return Service.START_STICKY;
				} else {
					LucyPreferences.setAccountRemoving(this, false);
				}
			}
		}
		// Every other action returns START_NOT_STICKY, so the system does not recreate the service
		// for them if it is killed.
		return Service.START_NOT_STICKY;
	}

	private void removeLoginInfo() {
		Log.d(TAG, "[SyncService]removeLoginInfo()");
		SharedPreferences.Editor edit = getSharedPreferences(
				"lucy_clound_share", Context.MODE_PRIVATE).edit();
		// In debug mode, when the props file exists, only the debug folder id is cleared and the
		// regular SyncFolderId is left as it is.
		if (AppConfig.debugMode) {
			File file = new File("/data/local/tmp/lucy_env.props");
			if (file != null && file.exists()) {
				edit.putString("SyncDebugFolderId", null).apply();
				return;
			}
		}

		edit.putString("SyncFolderId", null).apply();
	}

	// logout
	private void excuteLogoutProcess() {
		Log.d(TAG, "[SyncService]excuteLogoutProcess()");
		removeLoginInfo();
		// The flags are set under the lock, so any tryExecute call that takes the lock afterwards
		// refuses to start work. endTask(true) then stops everything and returns the session ids
		// that must be cleared before logout may finish. Because isRunningLogout is already true,
		// the isServiceStopable call inside endTask returns false and fresh executors are created.
		// The logout itself runs on a separate LogoutThread.
		synchronized (mRunningPool) {
			isRunningLogout = true;
			isLogout = true;
			mWaitTaskList = endTask(true);
			if (AppConfig.debugMode)
				Log.d(TAG, "Logout Sribble account start");
			Thread logoutThread = new Thread(new LogoutRunnable(this),
					"LogoutThread");
			logoutThread.start();
		}
	}

	// return remote storage api
	final RemoteSyncApi getCloudStorage() {
		Log.d(TAG, "[SyncService]getCloudStorage()");
		RemoteSyncApi cloudStore = null;
		// Only the "googleDrive" type with a matching Google account yields a store. Every other
		// drive type returns null; the token check there only logs.
		if ("googleDrive".equals(LucyAccounts.getDriveType(this))) {
			Account account = LucyAccounts.getMatchingGoogleAccount(this);
			if (account == null) {
				Log.e(TAG, "account is null");
			} else {
				cloudStore = new GoogleDriveStorage(this, account.name);
			}
		} else {
			if (LucyAccounts.getStoredLoginToken(this) == null) {
				Log.e(TAG, "accountAuth is null");
			}
		}
		return cloudStore;
	}

	// full sync
	private void startFullSyncTask(Bundle data) {
		Log.d(TAG, "[SyncService]startFullSyncTask()");
		try {
			if (data == null) {
				Log.e(TAG, "intent data null, return it.");
				if (isServiceStopable())
					stopSelf();
			} else {
				RemoteSyncApi cloudStore = getCloudStorage();
				// Broadcasts status 9 with the request's SESSIONID so the requester learns that
				// the sync never started.
				if (cloudStore == null) {
					Log.e(TAG, "can't get cloudStorage, return it.");

					Intent syncDoneIntent = new Intent();
					syncDoneIntent.setAction("com.htc.lucy.LUCY_SYNC_DONE");
					syncDoneIntent.putExtra("SYNC_STATUS", 9);
					syncDoneIntent.putExtra("SESSIONID",
							data.getString("SESSIONID"));
					sendBroadcast(syncDoneIntent);

					if (isServiceStopable())
						stopSelf();
				} else {
					synchronized (mRunningPool) {
						// A new request replaces an unfinished full sync: both the FullSyncTask
						// and whatever occupies SYNC_INDEX are asked to stop before the new task
						// is created.
						if (mFullSyncTask != null
								&& AsyncTask.Status.FINISHED != mFullSyncTask
										.getStatus()) {
							mFullSyncTask.requestStop();
							SyncTask realFullSyncTask = mRunningPool
									.get(SYNC_INDEX);
							if (realFullSyncTask != null
									&& AsyncTask.Status.FINISHED != realFullSyncTask
											.getStatus())
								realFullSyncTask.requestStop();
							mFullSyncTask = null;
						}

						String sessionId = data
								.getString("SESSIONID");

						// The new full sync runs on the AsyncTask thread pool and gets callbacks
						// tied to its own session id.
						mFullSyncTask = new FullSyncTask(this, cloudStore,
								sessionId, new FullSyncCallback(this, sessionId));
						mFullSyncTask.setRunningCallback2(new SyncRequestHandler(this));
						mFullSyncTask.setUploadListener(mSyncCallback);
						mFullSyncTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new String[0]);
					}
				}
			}
		} catch (Exception e) {
			// Any exception in this path softly stops all tasks through endTask(false).
			e.printStackTrace();
			endTask(false);
		}
	}

	/**
	 * The slot is cleared only when its occupant has the same non-null session id. For example, if
	 * slot 3 holds a task with session "B", a call with "A" leaves it there, but "A" is still
	 * removed from mWaitTaskList.
	 */
	final void cleanRunningStatus(int index, String sessionId) {
		Log.d(TAG, "[SyncService]cleanRunningStatus()");
		synchronized (mRunningPool) {
			mWaitTaskList.remove(sessionId);
			SyncTask task = mRunningPool.get(index);
			if (task != null) {
				String taskId = task.getSessionId();
				if (taskId != null && sessionId != null
						&& taskId.equals(sessionId)) {
					mRunningPool.set(index, null);
				}
			}
		}
	}

	// notebook sync task
	private void startNotebookSyncTask() {
		Log.d(TAG, "[SyncService]startNotebookSyncTask()");
		try {
			RemoteSyncApi cloudStore = getCloudStorage();
			if (cloudStore == null) {
				Log.e(TAG, "can't get cloudStorage, return it.");
				if (isServiceStopable())
					stopSelf();
			} else {
				synchronized (mRunningPool) {
					// An unfinished notebook task is asked to stop and then replaced in the slot.
					// Tasks submitted to the one-thread _singleExecutor run one after another, so
					// the new one can start only when the thread is free.
					SyncTask notebookTask = mRunningPool
							.get(NOTEBOOK_SYNC_INDEX);
					if (notebookTask != null
							&& AsyncTask.Status.FINISHED != notebookTask
									.getStatus()) {
						notebookTask.requestStop();
					}
					NotebookSyncTask newNotebookTask = new NotebookSyncTask(this, cloudStore,
							new NotebookSyncCallback(this));
					mRunningPool.set(NOTEBOOK_SYNC_INDEX, newNotebookTask);
					newNotebookTask.executeOnExecutor(_singleExecutor,
							new String[0]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			endTask(false);
		}
	}

	// single download
	final void assignDownloadTask(int nId, String noteGuid,
			RemoteSyncApi cloudStore) {
		Log.d(TAG, "[SyncService]assignDownloadTask()");
		// Each task is queued first, and tryExecuteDownload(null) then polls the queue head, which
		// may be an older queued task rather than this one.
		SingleDownloadTask singleDownloadTask = new SingleDownloadTask(nId,
				noteGuid, this, cloudStore, 2, 0,
				new NoteSyncCallback(this));
		// Makes the task occupy SINGLE_DOWNLOAD_INDEX (slot 3) when it runs.
		singleDownloadTask.pendingCount = SINGLE_DOWNLOAD_INDEX;
		singleDownloadQueue.offer(singleDownloadTask);
		tryExecuteDownload(null);
	}

	// single upload
	private void assignUploadTask(int nId, RemoteSyncApi cloudStore) {
		Log.d(TAG, "[SyncService]assignUploadTask()");
		SingleNoteUploadTask singleNoteUploadTask = new SingleNoteUploadTask(
				nId, this, cloudStore, new UploadSyncCallback(this));
		singleNoteUploadTask.setListener(mSyncCallback);
		// A new upload is dropped when any queued upload has the same status value; otherwise it
		// is queued and the head of the queue is tried.
		if (!singleUploadQueue.isEmpty()) {
			Iterator<SingleNoteUploadTask> uploadQueue = singleUploadQueue
					.iterator();
			SingleNoteUploadTask item = null;
			while (uploadQueue.hasNext()) {
				item = uploadQueue.next();
				if (singleNoteUploadTask.status == item.status) {
					Log.d(TAG, "new upload task has existed, return");
					return;
				}
			}
		}
		// Makes the task occupy SINGLE_UPLOAD_INDEX (slot 1) when it runs.
		singleNoteUploadTask.pendingCount = SINGLE_UPLOAD_INDEX;
		singleUploadQueue.offer(singleNoteUploadTask);
		tryExecuteUpload(null);
	}

	private void startSingleSyncTask(Bundle data) {
		Log.d(TAG, "[SyncService]startSingleSyncTask()");
		try {
			if (data == null) {
				Log.w(TAG, "intent data null, return it.");
				if (isServiceStopable())
					stopSelf();
			} else {
				RemoteSyncApi cloudStore = getCloudStorage();
				if (cloudStore == null) {
					Log.e(TAG, "can't get cloudStorage, return it.");

					Intent syncOneNoteDoneIntent = new Intent();
					syncOneNoteDoneIntent
							.setAction("com.htc.lucy.LUCY_SYNC_ONE_NOTE_DONE");
					// Status 9 is sent with NOTE_ID, which is -1 when the extra is missing, and
					// IS_FORCEGET true.
					syncOneNoteDoneIntent.putExtra("SYNC_STATUS", 9);
					syncOneNoteDoneIntent.putExtra("NOTE_ID",
							data.getInt("NOTE_ID", -1));
					syncOneNoteDoneIntent.putExtra("IS_FORCEGET", true);
					sendBroadcast(syncOneNoteDoneIntent);

					if (isServiceStopable())
						stopSelf();
				} else {
					// NOTE_ID is forwarded as read, -1 included, unlike the upload path, which
					// skips -1.
					int n_id = data.getInt("NOTE_ID", -1);
					String noteGuid = data
							.getString("NOTE_GUID");
					Log.d(TAG,
							"try to assign new task by startSingleSyncTask, id:"
									+ n_id);
					this.assignDownloadTask(n_id, noteGuid, cloudStore);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			endTask(false);
		}
	}

	private void startSingleUploadTask(Bundle data) {
		Log.d(TAG, "[SyncService]startSingleUploadTask()");
		try {
			if (data == null) {
				Log.w(TAG, "intent data null, return it.");
				if (isServiceStopable())
					stopSelf();
			} else {
				RemoteSyncApi cloudStore = getCloudStorage();
				if (cloudStore == null) {
					Log.e(TAG, "can't get cloudStorage, return it.");
					if (isServiceStopable())
						stopSelf();
				} else {
					int n_id = data.getInt("NOTE_ID", -1);
					// NOTE_ID and NOTE_IDS may both be present; each id becomes its own task and
					// goes through the duplicate check.
					if (n_id != -1) {
						Log.d(TAG,
								"try to assign new task by startSingleUploadTask, id:"
										+ n_id);
						assignUploadTask(n_id, cloudStore);
					}
					ArrayList<Integer> n_ids = data
							.getIntegerArrayList("NOTE_IDS");
					if (n_ids != null) {
						for (Integer nId : n_ids) {
							Log.d(TAG,
									"try to assign new task by startSingleUploadTask, id:"
											+ nId);
							assignUploadTask(nId, cloudStore);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			endTask(false);
		}
	}

	// try to schedule download task
	final boolean tryExecuteDownload(SingleDownloadTask task) {
		Log.d(TAG, "[SyncService]tryExecuteDownload()");
		if (task != null) {
			// the caller hands in the task to run
		} else {
			if (singleDownloadQueue.isEmpty())
				return false;

			task = singleDownloadQueue.poll();
			if (task.count > 15)
				return false; // give up on this task
		}

		// By this point a polled task is already out of the queue, so refusing during logout loses
		// it.
		synchronized (mRunningPool) {
			if (isRunningLogout) {
				Log.d(TAG,
						"[tryExecuteDownload] Logout process is running, return");
				return false;
			}
			SyncTask putTask = mRunningPool.get(SYNC_INDEX);
			SyncTask downloadTask = mRunningPool.get(SINGLE_DOWNLOAD_INDEX);
			SyncTask uploadTask = mRunningPool.get(SINGLE_UPLOAD_INDEX);

			// Slots whose task has FINISHED count as empty in the decisions below.
			if (putTask != null
					&& AsyncTask.Status.FINISHED == putTask.getStatus()) {
				putTask = null;
			}

			if (downloadTask != null
					&& AsyncTask.Status.FINISHED == downloadTask.getStatus()) {
				downloadTask = null;
			}

			if (uploadTask != null
					&& AsyncTask.Status.FINISHED == uploadTask.getStatus()) {
				uploadTask = null;
			}

			// If a download is running and has the same status, the new task is dropped. Otherwise
			// a slot 2 or 3 task first asks the running download to stop, then the new task is
			// stored in its pendingCount slot and started, replacing the old occupant when the
			// slot is 3.
			if (downloadTask != null) {
				if (task.status == downloadTask.status) {
					return false;
				}

				if (task.pendingCount == 3 || task.pendingCount == 2) {
					downloadTask.requestStop();
				}

				mRunningPool.set(task.pendingCount, task);
				task.executeOnExecutor(_downloadExecutor, new String[0]);
			} else if (putTask != null) {
				if (task.status == putTask.status) {
					if (task.pendingCount != 3 && task.pendingCount != 2) {
						return false;
					}
					putTask.requestStop();
					mRunningPool.set(task.pendingCount, task);
					task.executeOnExecutor(_downloadExecutor, new String[0]);
				} else {
					if (task.pendingCount == 0) {
						Log.e(TAG,
								"Two running task from full sync assign download");
					}
					mRunningPool.set(task.pendingCount, task);
					task.executeOnExecutor(_downloadExecutor, new String[0]);
				}
			} else if (uploadTask != null) {
				// Against a running upload with the same status, a slot 2 or 3 task is handed to a
				// DownloadScheduler thread and true is returned. Any other slot drops the task and
				// recursively tries the next queued one; the lock is reentrant, so this does not
				// block.
				if (task.status == uploadTask.status) {
					if (task.pendingCount == 3 || task.pendingCount == 2) {
						runDownloadThread = new Thread(new DownloadScheduler(
								this, task));
						runDownloadThread.start();
					} else {
						tryExecuteDownload(null);
						return false;
					}
				} else {
					mRunningPool.set(task.pendingCount, task);
					task.executeOnExecutor(_downloadExecutor, new String[0]);
				}
			} else {
				mRunningPool.set(task.pendingCount, task);
				task.executeOnExecutor(_downloadExecutor, new String[0]);
			}
		}
		return true;
	}

	// try to schedule upload task
	final boolean tryExecuteUpload(SingleNoteUploadTask task) {
		Log.d(TAG, "[SyncService]tryExecuteUpload()");
		if (task != null) {
			// the caller hands in the task to run
		} else {
			if (singleUploadQueue.isEmpty())
				return false;

			task = singleUploadQueue.poll();
			if (task.count > 15)
				return false; // give up on this task
		}

		synchronized (mRunningPool) {
			if (isRunningLogout) {
				Log.d(TAG,
						"[tryExecuteUpload] Logout process is running, return");
				return false;
			}
			SyncTask putTask = mRunningPool.get(SYNC_INDEX);
			SyncTask downloadTask = mRunningPool.get(SINGLE_DOWNLOAD_INDEX);
			SyncTask uploadTask = mRunningPool.get(SINGLE_UPLOAD_INDEX);

			if (putTask != null
					&& AsyncTask.Status.FINISHED == putTask.getStatus()) {
				putTask = null;
			}

			if (downloadTask != null
					&& AsyncTask.Status.FINISHED == downloadTask.getStatus()) {
				downloadTask = null;
			}

			if (uploadTask != null
					&& AsyncTask.Status.FINISHED == uploadTask.getStatus()) {
				uploadTask = null;
			}

			// While an upload runs, a slot 1 task is put back at the tail of the queue whatever
			// its status, and true is still returned. Nothing here polls the queue again, so it
			// waits for a later tryExecuteUpload call.
			if (uploadTask != null) {
				if (task.status == uploadTask.status) {
					if (task.pendingCount == 1) {
						singleUploadQueue.offer(task);
					} else {
						return false;
					}
				} else {
					if (task.pendingCount == 1) {
						singleUploadQueue.offer(task);
					} else {
						if (task.pendingCount == 0) {
							Log.e(TAG,
									"Two running task from full sync assign upload");
						}
						mRunningPool.set(task.pendingCount, task);
						task.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new Note[] {});
					}
				}
			} else if (putTask != null) {
				// A running full sync with the same status sends a slot 1 task to an
				// UploadScheduler thread instead of running the two together.
				if (task.status == putTask.status) {
					if (task.pendingCount == 1) {
						runUploadThread = new Thread(new UploadScheduler(this,
								task));
						runUploadThread.start();
					} else {
						return false;
					}
				} else {
					if (task.pendingCount == 0) {
						Log.e(TAG,
								"Two running task from full sync assign upload");
					}
					mRunningPool.set(task.pendingCount, task);
					task.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Note[] {});
				}
			} else {
				// With no upload or full sync running, a task whose status matches the running
				// download is dropped and the next queued upload is tried.
				if (downloadTask != null
						&& task.status == downloadTask.status) {
					tryExecuteUpload(null);
					return false;
				}
				mRunningPool.set(task.pendingCount, task);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new Note[] {});
			}
		}

		return true;
	}

	// cancel the full sync of the given session
	private void cancelTask(Bundle data) {
		// Cancels only an unfinished full sync whose session id matches. The status 11 broadcast
		// is sent whenever data is present, even if no matching sync was running.
		Log.d(TAG, "[SyncService]cancelTask()");
		if (data == null) {
			Log.w(TAG, "intent data null, return it.");
			if (isServiceStopable())
				stopSelf();
		} else {
			String sessionId = data.getString("SESSIONID");

			synchronized (mRunningPool) {
				if (mFullSyncTask != null
						&& AsyncTask.Status.FINISHED != mFullSyncTask
								.getStatus()
						&& sessionId.equals(mFullSyncTask.getSessionId())) {
					mFullSyncTask.requestStop();
					SyncTask putTask = mRunningPool.get(SYNC_INDEX);
					if (putTask != null
							&& AsyncTask.Status.FINISHED != putTask.getStatus()) {
						putTask.requestStop();
						mRunningPool.set(SYNC_INDEX, null);
					}
					mFullSyncTask = null;
				}
			}

			Intent syncDoneIntent = new Intent();
			syncDoneIntent.setAction("com.htc.lucy.LUCY_SYNC_DONE");
			syncDoneIntent.putExtra("SYNC_STATUS", 11);
			syncDoneIntent.putExtra("SESSIONID", sessionId);
			sendBroadcast(syncDoneIntent);
		}
	}

	/**
	 * Passes a null action, so no broadcast is sent; only the stop check runs.
	 */
	final void abortTask(Exception e) {
		abortTask(e, "", null);
	}

	/**
	 * The session id is empty, so a LUCY_SYNC_DONE broadcast from this overload carries "" as
	 * SESSIONID.
	 */
	final void abortTask(Exception e, String actionStr) {
		abortTask(e, "", actionStr);
	}

	final void abortTask(Exception e, String sessionId, String actionStr) {
		Log.d(TAG, "[SyncService] Abort task");
		try {
			// getClass().equals matches exact classes only, so AuthException is skipped but its
			// subclasses are not. Likewise, a subclass of StorageException would get status 0
			// rather than 12.
			if (e != null && !e.getClass().equals(AuthException.class)) {
				// The do-while(false) lets the break skip the broadcast when actionStr is empty
				// while the stack trace is still printed.
				do {
					if (AppConfig.debugMode)
						Log.d(TAG, "[SyncService] Get exception " + e.toString());
					e.printStackTrace();

					if (TextUtils.isEmpty(actionStr))
						break;

					Intent syncDoneIntent = new Intent(actionStr);

					syncDoneIntent.putExtra(
							"SYNC_STATUS",
							e.getClass().equals(StorageException.class) ? 12
									: e.getClass().equals(TokenException.class) ? 13
											: e.getClass().equals(
													ConflictException.class) ? 8
													: e.getClass()
															.equals(UploadException.class) ? 3
															: e.getClass()
																	.equals(CancelledException.class) ? 4
																	: 0);
					// Only sync-done broadcasts carry the session id; other actions get just the
					// status.
					if (actionStr.equals("com.htc.lucy.LUCY_SYNC_DONE")) {
						syncDoneIntent.putExtra("SESSIONID", sessionId);
					}
					sendBroadcast(syncDoneIntent);
				} while (false);
			}

			// In debug mode a NullPointerException is rethrown into the catch below, which only
			// prints it, so the stop check is skipped for it.
			if (AppConfig.debugMode && e != null
					&& e.getClass().equals(NullPointerException.class)) {
				Log.e(TAG, "[Debug] Get null pointer exception");
				throw e;
			} else {
				if (isServiceStopable())
					stopSelf();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	// end all tasks
	private List<String> endTask(boolean isRemoveAcc) {
		Log.d(TAG, "[SyncService]endTask()->isRemoveAcc:" + isRemoveAcc);
		List<String> sessionList = new ArrayList<String>();
		// Both queues are cleared in either mode, so pending single tasks are lost.
		singleDownloadQueue.clear();
		singleUploadQueue.clear();

		if (_singleExecutor != null)
			_singleExecutor.shutdown();

		if (_downloadExecutor != null && isRemoveAcc)
			_downloadExecutor.shutdown();

		synchronized (mRunningPool) {
			if (isRemoveAcc) {
				if (runDownloadThread != null
						&& runDownloadThread.getState() != Thread.State.TERMINATED) {
					runDownloadThread.interrupt();
					runDownloadThread = null;
				}
				if (runUploadThread != null
						&& runUploadThread.getState() != Thread.State.TERMINATED) {
					runUploadThread.interrupt();
					runUploadThread = null;
				}
			}

			if (mFullSyncTask != null
					&& AsyncTask.Status.FINISHED != mFullSyncTask.getStatus()) {
				if (isRemoveAcc) {
					sessionList.add(mFullSyncTask.getSessionId());
					mFullSyncTask.requestStopAll();
				} else {
					mFullSyncTask.requestStop();
				}
				mFullSyncTask = null;
			}

			SyncTask putTask = mRunningPool.get(SYNC_INDEX);
			if (putTask != null
					&& AsyncTask.Status.FINISHED != putTask.getStatus()) {
				if (isRemoveAcc) {
					putTask.requestStopAll();
					putTask.cancel(true);
				} else {
					putTask.requestStop();
				}
			}

			SyncTask downloadTask = mRunningPool.get(SINGLE_DOWNLOAD_INDEX);
			if (downloadTask != null
					&& AsyncTask.Status.FINISHED != downloadTask.getStatus()) {
				if (isRemoveAcc) {
					sessionList.add(downloadTask.getSessionId());
					downloadTask.requestStopAll();
					downloadTask.cancel(true);
				} else {
					downloadTask.requestStop();
				}
			}

			SyncTask uploadTask = mRunningPool.get(SINGLE_UPLOAD_INDEX);
			if (uploadTask != null
					&& AsyncTask.Status.FINISHED != uploadTask.getStatus()) {
				if (isRemoveAcc) {
					sessionList.add(uploadTask.getSessionId());
					uploadTask.requestStopAll();
					uploadTask.cancel(true);
				} else {
					uploadTask.requestStop();
				}
			}

			SyncTask notebookaTask = mRunningPool.get(NOTEBOOK_SYNC_INDEX);
			if (notebookaTask != null
					&& AsyncTask.Status.FINISHED != notebookaTask.getStatus()) {
				Log.e(TAG, "cancel the notebook!!");
				if (isRemoveAcc) {
					notebookaTask.requestStopAll();
				} else {
					notebookaTask.requestStop();
				}
			}

		}

		// Shut-down executors reject new work, so they are recreated when the service keeps
		// running; the download pool is recreated only when it was shut down, which happens when
		// isRemoveAcc is true.
		if (isServiceStopable()) {
			stopSelf();
		} else {
			_singleExecutor = Executors.newSingleThreadExecutor();
			if (isRemoveAcc)
				_downloadExecutor = Executors.newCachedThreadPool();
		}

		return sessionList;
	}

	// is this service stopable?
	protected boolean isServiceStopable() {
		Log.d(TAG, "[SyncService]isServiceStopable");
		if (!singleDownloadQueue.isEmpty()) {
			Log.d(TAG, "singleDownloadQueue is not empty");
			return false;
		} else if (!singleUploadQueue.isEmpty()) {
			Log.d(TAG, "singleUploadQueue is not empty");
			return false;
		}

		synchronized (mRunningPool) {
			if (mFullSyncTask != null
					&& mFullSyncTask.getStatus() != AsyncTask.Status.FINISHED) {
				Log.d(TAG, "full sync is running");
				return false;
			}

			SyncTask putTask = mRunningPool.get(SYNC_INDEX);
			if (putTask != null
					&& AsyncTask.Status.FINISHED != putTask.getStatus()) {
				Log.d(TAG, "syncTask is working");
				return false;
			}

			SyncTask downloadTask = mRunningPool.get(SINGLE_DOWNLOAD_INDEX);
			if (downloadTask != null
					&& AsyncTask.Status.FINISHED != downloadTask.getStatus()) {
				Log.d(TAG, "singleDownTask is working");
				return false;
			}

			SyncTask uploadTask = mRunningPool.get(SINGLE_UPLOAD_INDEX);
			if (uploadTask != null
					&& AsyncTask.Status.FINISHED != uploadTask.getStatus()) {
				Log.d(TAG, "singleUpTask is working");
				return false;
			}

			SyncTask notebookTask = mRunningPool.get(NOTEBOOK_SYNC_INDEX);
			if (notebookTask != null
					&& AsyncTask.Status.FINISHED != notebookTask.getStatus()) {
				Log.d(TAG, "notebookTask is working");
				return false;
			}

			if (isRunningLogout) {
				Log.d(TAG, "logoutTask is working");
				return false;
			}

			// The logout step moves unsynced notes and broadcasts ACTION_LOGOUT with
			// KEY_HAS_UNSYNC_NOTE. For example, moveAllUnSyncNotes returning 3 sends true, and 0
			// sends false. Clearing isLogout makes later calls skip this step.
			if (isLogout) {
				if (mWaitTaskList.isEmpty()) {
					LucyDBManager dbManager = new LucyDBManager(this);
					boolean isHasUnSyncNotes = false;
					SQLiteDatabase noteDb = dbManager.getWritableDb();
					int nRet = new NoteController(noteDb).moveAllUnSyncNotes();
					dbManager.close();
					Intent intent = new Intent("com.htc.lucy.ACTION_LOGOUT");
					isHasUnSyncNotes = nRet > 0 ? true : isHasUnSyncNotes;
					intent.putExtra("KEY_HAS_UNSYNC_NOTE",
							isHasUnSyncNotes);
					sendBroadcast(intent);
					if (AppConfig.debugMode)
						Log.d(TAG, "Logout Finish, remove DB successfully");
					isLogout = false;
					return true;
				} else {
					Log.d(TAG, "wait list is not empty");
					return false;
				}
			}
		}

		return true;
	}
}
