/*
 * Service that runs one publish task at a time, driven by six intent actions in onStartCommand,
 * and replies through Messengers. Each reply goes either to the Messenger in the command's extras
 * or to the task's stored mMessenger. Binding a task builds a PublishContext and picks the
 * publisher, indexer and site deployer for the account type. It then shows a progress notification
 * and starts site deployment or root folder creation. The stage methods createRoot, processItems,
 * uploadItems and checkTaskFinish move the task forward, and each listener it creates is given
 * this service. mTaskId is zero while idle; task state is mostly read and changed under _lock, and
 * endTask resets it.
 */
package com.htc.lucy.publisher;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.htc.lucy.R;
import com.htc.lucy.exporter.Exporter;
import com.htc.lucy.exporter.ExportException;
import com.htc.lucy.exporter.ExportItem;
import com.htc.lucy.exporter.HtmlExporter;
import com.htc.lucy.util.AppConfig;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class PublishService extends Service
{
	private static final String TAG = "PublishService";

	// Piggyback [ServiceHandler]
	public static final int ERROR_GENERAL = 0x40000000;
	/**
	 * Sent as arg1 of an ERROR_TASK message and passed to showFailure. abortTask uses this code
	 * only when the failure's class is exactly PublishQuotaException.
	 */
	public static final int ERROR_QUOTA_EXCEEDED = 0x40000001;

	// Piggyback [Intent]
	public static final String ACTION_BIND_TASK = "com.htc.lucy.BIND_TASK";
	/**
	 * These actions and ACTION_BIND_TASK are the only ones onStartCommand acts on; any other
	 * action does nothing.
	 */
	public static final String ACTION_ABORT_TASK = "com.htc.lucy.CANCEL_TASK";
	public static final String ACTION_BIND_CALLBACK = "com.htc.lucy.BIND_CALLBACK";
	public static final String ACTION_CHECK_TASK = "com.htc.lucy.CHECK_TASK";
	public static final String ACTION_CLEAN_TASK = "com.htc.lucy.CLEAN_TASK";
	public static final String ACTION_STOP_SERVICE = "com.htc.lucy.STOP_SERVICE";

	// Piggyback state
	public static final int BIND_TASK = 0x80000001;
	/**
	 * Values for Message.what in replies. With BIND_TASK, arg1 carries the new task id, or 0 when
	 * the bind was refused or failed.
	 */
	public static final int ABORT_TASK = 0x80000004;
	public static final int BIND_CALLBACK = 0x80000008;
	public static final int HAS_TASK = 0x80000002;
	public static final int NO_TASK = 0x80000003;
	public static final int COMPLETE_TASK = 0x80000006;
	public static final int TASK_PROGRESS = 0x80000007;
	public static final int ERROR_TASK = 0x80000005;

	// Binder given to clients
	private final IBinder mBinder = new PublishBinder(this);

	/**
	 * Chosen in setupRoles by account type and handed to PublishFinishTask once every item is
	 * done; abortTask and endTask set it to null.
	 */
	BlogService mArticleIndexer;
	PublishNotificationManager mPublishNotificationManager;
	ItemPublisher2 mItemPublisher;
	// We use id to store start time here
	int mTaskId = 0;
	/**
	 * Set when a task fails with an error other than an export error. checkTask then reports
	 * ERROR_TASK, a second abortTask is skipped, and cleanTask may end the task. endTask resets
	 * it.
	 */
	private boolean mFail = false;
	/**
	 * Created in bindTask and set to null in endTask, so code that reads it assumes a task is
	 * active.
	 */
	PublishContext mPublishContext = null;

	/** Activity data to return back when task complete. */
	private Serializable mBindingData = null;

	private SiteDeployer mSiteDeployer;

	private Exporter mExporter;

	/**
	 * Guards the task fields and Messenger sends. Java monitors are reentrant, so a method holding
	 * the lock can still call sendMessage, cleanTask or endTask.
	 */
	final Object _lock = new Object();

	/**
	 * Channel for progress, abort and error messages. It comes from the bind extras, bindCallback
	 * replaces it, and endTask clears it.
	 */
	private Messenger mMessenger;

	@Override
	public IBinder onBind(Intent intent)
	{
		// Every bind returns the same PublishBinder instance.
		return mBinder;
	}

	@Override
	public void onCreate()
	{
		Log.i(TAG, "Creating Service");
		super.onCreate();
		mPublishNotificationManager = new PublishNotificationManager(this);
		// The theme is applied through a themed wrapper, since a Service has no activity theme of
		// its own.
		ContextThemeWrapper themeWrapper = new ContextThemeWrapper(this,  R.style.HtcDeviceDefault_CategoryOne);
		com.htc.lib1.cc.theme.ThemeColorResolver.a(themeWrapper, 0);
	}

	@Override
	public void onDestroy()
	{
		Log.i(TAG, "Service onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		Log.i(TAG, "PublishService onTaskRemoved::" + rootIntent);
		Log.i(TAG, "PublishService rootIntent package::" + rootIntent.getPackage());
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.i(TAG, "PublishService onStartCommand::" + startId);
		String action = intent.getAction();
		Log.i(TAG, "service receive action:" + action);

		if (action.equals(ACTION_BIND_TASK))
		{
			bindTask(intent);
		}
		else if (action.equals(ACTION_ABORT_TASK))
		{
			abortTask(null);
		}
		else if (action.equals(ACTION_BIND_CALLBACK))
		{
			bindCallback(intent);
		}
		else if (action.equals(ACTION_CHECK_TASK))
		{
			checkTask(intent);
		}
		else if (action.equals(ACTION_CLEAN_TASK))
		{
			cleanTask(intent);
		}
		else if (action.equals(ACTION_STOP_SERVICE))
		{
			stop();
		}
		// With START_NOT_STICKY, the system does not recreate the service after its process is
		// killed unless start intents are still pending.
		return START_NOT_STICKY;
	}

	/**
	 * Replies to the Messenger stored under "messenger" in the command's own extras, so any caller
	 * gets an answer even if it is not the task's callback. A missing bundle or messenger drops
	 * the message, and send errors are only printed.
	 */
	private void sendMessageByIntent(Message message, Intent intent)
	{
		synchronized (_lock)
		{
			try
			{
				Bundle bundle = intent.getExtras();
				if (bundle != null)
				{
					Messenger messenger = (Messenger) bundle.get("messenger");
					if (messenger != null) messenger.send(message);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends to the task's stored Messenger; does nothing while none is set.
	 */
	final void sendMessage(Message message)
	{
		synchronized (_lock)
		{
			try
			{
				if (mMessenger != null) mMessenger.send(message);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Once exportItems is empty, it runs postprocessing, reports 100%, and starts
	 * PublishFinishTask. Otherwise it sends the percentage done to the callback and the
	 * notification.
	 */
	final void checkTaskFinish()
	{
		synchronized (_lock)
		{
			int total_progress = 0;

			// Check task whether finish
			if (mPublishContext.exportItems.isEmpty())
			{
				try
				{
					Log.i(TAG, "Run postprocess");
					mItemPublisher.setTarget(mPublishContext.target);
				}
				catch (PublishUploadException e)
				{
					// This catch does not return, so progress is still set to 100 and
					// PublishFinishTask still starts below.
					Log.w(TAG, "Run postprocess fail, token expire try yo resign permission !!");
					mItemPublisher.start(this, new PostprocessResultListener(this));
				}
				catch (Exception e)
				{
					Log.e(TAG, "Run postprocess fail");

					e.printStackTrace();
					// Any other failure aborts the task and returns before the finish step.
					abortTask(e);
					return;
				}

				mPublishNotificationManager.updateProgress(mTaskId, 100);
				Log.i(TAG, "progress 100%");
				// Times are in milliseconds, and the long division truncates them to whole
				// seconds.
				Log.i(TAG, "Task complete, UploadTime: "
						+ ( (System.currentTimeMillis() - mPublishContext.startTime) / 1000  ) 
						+ " TotalUploadTime: " + ( mPublishContext.totalTime / 1000 )
						+ " UploadWaitingTime: " + (  mPublishContext.waitingTime  / 1000 )
						);
				// start to update article index file
				PostEntry article = mPublishContext.post;
				ArrayList<PublishShareItem> posts = mPublishContext.posts;
				// The index update runs on a new thread, so it does not run on the caller's thread
				// or hold _lock while it works.
				new Thread(
						new PublishFinishTask(PublishService.this, mArticleIndexer, posts, article)
						).start();
			}
			else
			{
				// Report progress
				if (mPublishContext.totalCount == 0)
				{
					// The zero check avoids dividing by zero before processItems has set
					// totalCount.
					total_progress = 0;
				}
				else
				{
					// Example: totalCount 10 with 4 items left gives (10 - 4) * 100 / 10 = 60.
					total_progress = (mPublishContext.totalCount - mPublishContext.exportItems.size()) * 100
							/ mPublishContext.totalCount;
				}
				
				// Item progress counts for 80% and the context's own progress for 20%. For
				// example, 60 and 50 give (4800 + 1000) / 100 = 58.
				if (mPublishContext.useDeployWeighting)
				{
					// weighting 80/20
					total_progress = (total_progress * 80 + mPublishContext.progress * 20) / 100;
				}

				Message message = Message.obtain();
				message.what = TASK_PROGRESS;
				message.arg1 = total_progress;
				sendMessage(message);

				mPublishNotificationManager.updateProgress(mTaskId, total_progress);
				Log.i(TAG, "progress " + total_progress + "%");
			}
		}
	}
	
	/**
	 * The caller's callback is wrapped in SiteDeployCallbackImpl together with this service.
	 */
	private void deploySite(String parentId, String siteTitle, String sitePath, Runnable callback)
	{
		mSiteDeployer.deploySite(parentId, siteTitle, sitePath,
				new SiteDeployCallbackImpl(this, callback));
	}

	final void createRoot(String rootTitle, String parentId)
	{
		if (AppConfig.debugMode){
			// The root title is logged only in debug mode; otherwise only the parent id is logged.
			Log.i(TAG, "create root, root title:" + rootTitle + " ,parent:" + parentId);
		}else{
			Log.i(TAG, "create root, parent:" + parentId);
		}
		FolderItem folderItem = new FolderItem(rootTitle, parentId);
		mItemPublisher.publishItem(folderItem,
				new FolderPublishListener(this));
	}

	final void processItems()
	{
		// totalCount is fixed here from the full list and is the denominator for every later
		// progress figure.
		mPublishContext.totalCount = mPublishContext.exportItems.size();
		mPublishContext.items = new ArrayList<PublishItem2>();
		ArrayList<ExportItem> exportlist = new ArrayList<ExportItem>();

		for (ExportItem item : mPublishContext.exportItems)
		{
			if (item.isLocalFile)// local file
			{
				final File file = new File(item.path);
				// Local files skip the exporter; a missing title falls back to the file name.
				PublishItem2 pi = new PublishItem2(item.path, item.title != null ? item.title : file.getName(), item.fileName, null);
				pi.metadata = item.metadata;
				pi.payload = item;
				mPublishContext.items.add(pi);
			}
			else // other type need to process
			{
				exportlist.add(item);
			}
		}

		// WEIGHTING counts only the items that need export, not the local files.
		final int WEIGHTING = exportlist.size();
		// The exporter empties the list it is given; FilePrepareListener counts down its own copy.
		mExporter.export(new ArrayList<ExportItem>(exportlist), new FilePrepareListener(this, exportlist, WEIGHTING));
	}

	/**
	 * Actual upload files
	 */
	final void uploadItems()
	{
		synchronized (_lock)
		{
			try
			{
				// Uploads run only while a task exists and its publisher has not been cancelled.
				if (mTaskId != 0 && mItemPublisher != null)
				{
					// Take items from the end of the queue
					while (mPublishContext.target.folderId != null && mPublishContext.items.size() != 0)
					{
						// Items are taken from the end, so they upload in reverse of the order
						// added. Each item waits until target.folderId is known.
						int LAST = mPublishContext.items.size() - 1;
						PublishItem2 item = mPublishContext.items.remove(LAST);
						item.parentId = mPublishContext.target.folderId;
						Log.d(TAG, "Add upload file " + item.name);
						mItemPublisher.publishItem(item, new ItemPublisherListener(this));
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void populatePublishContext(Bundle data)
	{
		// The data keys here must match what the binding client puts into the start intent's
		// extras.
		mPublishContext.post = (PostEntry) data.getSerializable("article");

		if (mPublishContext.post != null)
		{
			// The published flag is copied onto the post only when an article was sent.
			mPublishContext.post.published = (boolean) data.getBoolean("flag_publish_to_blog");
		}

		mPublishContext.posts = data.getParcelableArrayList("postList");
		mPublishContext.autoClean = data.getBoolean("autoClean");
		// A missing noteId becomes -1.
		mPublishContext.noteId = data.getInt("noteId", -1);

		if (mItemPublisher != null)
		{
			// This reads mItemPublisher, so setupRoles must run first, as bindTask does.
			mPublishContext.autoUpload = mItemPublisher.isReady();
		}
		else
		{
			Log.e(TAG, "Please setupRoles first!");
		}

		mPublishContext.exportItems = data.getParcelableArrayList("export_data");
	}

	
	private void setupRoles(Bundle data) throws Exception
	{
		// A missing account type defaults to googleDrive, and a missing account name to "unknown".
		String account = data.getString("accountName", "unknown");
		String type = data.getString("accountType", "googleDrive");
		// Enum valueOf throws IllegalArgumentException for an unknown name; bindTask catches it,
		// ends the task and replies with arg1 0.
		PublishEnvironment env = PublishEnvironment.valueOf(data.getString("env", PublishEnvironment.Production.toString()));
		if ("googleDrive".equals(type))
		{
			mItemPublisher = new DrivePublisher(this, account);
			mArticleIndexer = new GoogleDriveArticleIndexer(this, account);
			mSiteDeployer = new GoogleDrivePublisher(this, account);
		}
		else if ("htcShare".equals(type))
		{
			String token = data.getString("authToken",  null);
			mItemPublisher = new ItemPublisher(this, account, token, false);
			mArticleIndexer = new IndexPublisher(this, account, token);
			mSiteDeployer = new HtcSharePublisher(this, account, token);
		}
		else
		{
			// Any other account type fails the bind the same way.
			throw new Exception();
		}
		mItemPublisher.setEnvironment(env);
		mArticleIndexer.setEnvironment(env);
		mSiteDeployer.setEnvironment(env);
		mMessenger = (Messenger) data.get("messenger");
		String workspace = data.getString("exporter_workspace");
		// The exporter writes into the workspace path from the extras.
		mExporter = new HtmlExporter(this, workspace);
	}

	private void startDeploy(Bundle data)
	{
		String parentFolder = data.getString("title", "unknown");
		// With an article, the site is deployed first and DeployContentTask carries the folder
		// title on. Without one, the root folder is created at once under no parent.
		if (mPublishContext.post != null)
		{
			String assetDir = data.getString("sitePath", "site");
			String siteTitle = data.getString("siteTitle", "site");
			Log.i(TAG, "start deploy site, title:" + siteTitle + " ,path:" + assetDir);
			// We have raw article data
			deploySite(null, siteTitle, assetDir, new DeployContentTask(this, parentFolder));
		}
		else
		{
			Log.w(TAG, "article null");
			createRoot(parentFolder, null);
		}
	}

	/**
	 * When user calls startService(). It will build a new task with intent.
	 * @param intent the command intent carrying the task data
	 */
	private void bindTask(Intent intent)
	{
		try
		{
			Log.i(TAG, "[Command] Bind task");
			synchronized (_lock)
			{
				// Only one task at a time: a second bind gets BIND_TASK with arg1 0 and leaves the
				// running task alone.
				if (mTaskId != 0)
				{
					// More than 1 task is not allowed
					Message message = Message.obtain();
					message.what = BIND_TASK;
					message.arg1 = 0;
					sendMessageByIntent(message, intent);
				}
				else
				{
					// Create PublishContext
					mPublishContext = new PublishContext();
					// Init a new task
					mTaskId = (int) (mPublishContext.startTime = System.currentTimeMillis());
					Bundle data = intent.getExtras();
					// With no extras, the catch below ends the half-built task and replies with a
					// failure.
					if (data == null)
					{
						throw new Exception("data is empty");
					}
					mBindingData = (Serializable) data.getSerializable("bindingData");

					setupRoles(data);
					populatePublishContext(data);

					// Notification
					mPublishNotificationManager.showProgressNotification(mTaskId);

					// The reply with the task id is sent only after deployment has been started.
					startDeploy(data);

					Message message = Message.obtain();
					message.what = BIND_TASK;
					message.arg1 = mTaskId;
					sendMessageByIntent(message, intent);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// If task is dead or null, reset original state
			endTask();

			// Sent Failure to Lucy
			Message message = Message.obtain();
			message.what = BIND_TASK;
			message.arg1 = 0;
			sendMessageByIntent(message, intent);
		}
	}

	private void checkTask(Intent intent)
	{

		try
		{
			Log.i(TAG, "[Command] Check task");
			synchronized (_lock)
			{
				Message message = Message.obtain();
				if (mTaskId != 0)
				{
					// Failure outranks completion, and completion means no export items remain.
					if (mFail)
					{
						message.what = ERROR_TASK;
					}
					else if (mPublishContext.exportItems.isEmpty())
					{
						message.what = COMPLETE_TASK;
					}
					else
					{
						message.what = HAS_TASK;
					}

					Bundle data = intent.getExtras();

					// Missing extras or a missing taskId throw into the catch below, so no reply
					// is sent at all.
					int dataId = ((Integer) data.get("taskId")).intValue();
					// A caller with a different id still gets the status code, but no link, timing
					// or bindingData.
					if (mTaskId == dataId)
					{

						if (mBindingData != null)
						{
							message.getData().putSerializable("bindingData", mBindingData);
						}

						// Assign the correct link to it
						String link = mPublishContext.target.folderName;

						if (mPublishContext.post != null)
						{
							// One trailing slash is dropped. For example, "abc/" becomes "abc",
							// and the link becomes "abc/#/article/" plus the post id.
							mPublishContext.siteLink = (mPublishContext.siteLink.endsWith("/")) ? mPublishContext.siteLink.substring(0, mPublishContext.siteLink .length() - 1): mPublishContext.siteLink;
							link = mPublishContext.siteLink + "/#/article/";
							Log.i(TAG, "link:" + link);
							link += mPublishContext.post.postId;
						}

						message.getData().putString("link", link);
						// Division happens before the float conversion, so 2500 ms gives "2.0".
						float totalUploadTime = (System.currentTimeMillis() - mPublishContext.startTime) / 1000;
						float countOfUploadTime = (mPublishContext.totalTime) / 1000;
						float countOfWaitingTime = (mPublishContext.waitingTime) / 1000;
						message.getData().putString("uploadTime", String.valueOf(totalUploadTime));
						message.getData().putString("totalUploadTime", String.valueOf(countOfUploadTime));
						message.getData().putString("uploadWaitingTime", String.valueOf(countOfWaitingTime));
					}
				}
				else
				{
					message.what = NO_TASK;
				}

				sendMessageByIntent(message, intent);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void bindCallback(Intent intent)
	{

		try
		{
			Log.i(TAG, "[Command] Bind callback");
			synchronized (_lock)
			{

				if (mTaskId != 0)
				{
					Bundle data = intent.getExtras();
					int dataId = ((Integer) data.get("taskId")).intValue();
					if (mTaskId == dataId)
					{
						// The caller becomes the task's callback, so later progress and abort
						// messages go to it.
						mMessenger = (Messenger) data.get("messenger");
						int progress = 0;
						// Report progress
						if (mPublishContext.totalCount == 0)
						{
							progress = 0;
						}
						else
						{
							// Same formula and 80/20 weighting as checkTaskFinish, so a rebound
							// client sees the same figure.
							progress = (mPublishContext.totalCount - mPublishContext.exportItems.size()) * 100 / mPublishContext.totalCount;
						}

						if (mPublishContext.useDeployWeighting)
						{
							// weighting 80/20
							progress = (progress * 80 + mPublishContext.progress * 20) / 100;
						}

						Message message = Message.obtain();
						message.what = BIND_CALLBACK;
						message.arg1 = progress;
						sendMessageByIntent(message, intent);
					}
				}

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	final void cleanTask(Intent intent)
	{
		try
		{
			Log.i(TAG, "[Command] Clean task");
			synchronized (_lock)
			{
				// With an intent, the task ends only if it failed or no export items remain. With
				// null, as abortTask passes, it always ends.
				if (mTaskId != 0)
				{
					if (intent != null)
					{
						Bundle data = intent.getExtras();
						int dataId = ((Integer) data.get("taskId")).intValue();
						if (mTaskId == dataId)
						{
							if (mFail || mPublishContext.exportItems.isEmpty())
							{
								mPublishNotificationManager.cancelNotification(mTaskId);
								endTask();
							}
						}
					}
					else
					{
						mPublishNotificationManager.cancelNotification(mTaskId);
						endTask();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	void abortTask(Exception failure)
	{
		try
		{
			Log.i(TAG, "[Command] Abort task");

			if (failure != null)
			{
				Log.e(TAG, "Abort task exception reason: ");
				failure.printStackTrace();
			}

			boolean autoClean = true;

			synchronized (_lock)
			{
				// The mFail check means a task that has already failed is not aborted or reported
				// twice.
				if (mTaskId != 0 && mFail == false)
				{
					Message message = Message.obtain();
					// The class match is exact, so subclasses of ExportException take the error
					// branch.
					if (failure == null || failure.getClass().equals(ExportException.class))
					{
						message.what = ABORT_TASK;
						// Emptying exportItems makes checkTask report COMPLETE_TASK and lets a
						// later cleanTask end the task.
						mPublishContext.exportItems.clear();
					}
					else
					{
						message.what = ERROR_TASK;
						if (failure.getClass().equals(PublishQuotaException.class))
						{
							message.arg1 = ERROR_QUOTA_EXCEEDED;
						}
						else
						{
							message.arg1 = ERROR_GENERAL;
						}
						mFail = true;
						// A failed task is kept so a client can still see ERROR_TASK through
						// checkTask, until cleanTask removes it.
						autoClean = false;
						mPublishNotificationManager.showFailure(mTaskId, null, null, message.arg1);
					}
					
					// Cancel upload
					try
					{
						if (mSiteDeployer != null)
						{
							mSiteDeployer.cancel();
						}
						mSiteDeployer = null;
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					// Cancel upload
					try
					{
						if (mItemPublisher != null)
						{
							mItemPublisher.cancel();
						}
						mItemPublisher = null;
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
					if (mExporter != null)
					{
						mExporter.cancel();
					}
					mExporter = null;
					mArticleIndexer = null;

					// The message goes out before cleanTask, because endTask clears mMessenger.
					sendMessage(message);

					if (autoClean && mPublishContext.autoClean == true)
					{
						cleanTask(null);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void stop()
	{
		try
		{
			Log.i(TAG, "[Command] Stop service");
			// Notifications are cleared first; abortTask(null) then cancels any running task and
			// reports ABORT_TASK.
			mPublishNotificationManager.cancelAll();
			abortTask(null);
			mPublishNotificationManager = null;
			stopSelf();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Cancels the helpers and resets task fields so a new bind can start. It also calls
	 * stopForeground(true), which takes the service out of the foreground.
	 */
	private void endTask()
	{
		synchronized (_lock)
		{
			if (mTaskId != 0)
			{
				// Cancel upload
				try
				{
					if (mItemPublisher != null)
					{
						mItemPublisher.cancel();
					}
					mItemPublisher = null;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				try
				{
					if (mSiteDeployer != null)
					{
						mSiteDeployer.cancel();
					}
					mSiteDeployer = null;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				if (mExporter != null)
				{
					mExporter.cancel();
				}
				mExporter = null;
				mArticleIndexer = null;

				
				// Reset Status
				stopForeground(true);
				// Resetting mTaskId to zero is what lets the next bindTask through.
				mTaskId = 0;
				mFail = false;
				mPublishContext = null;
				mBindingData = null;
				mMessenger = null;
			}
		}
	}
}
