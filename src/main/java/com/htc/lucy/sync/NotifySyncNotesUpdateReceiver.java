/*
 * Posts, cancels and handles clicks on three sync notifications: notes updated, permission token
 * expired and Google Drive quota reached. The notes-updated notice follows the update action and
 * the user's notification setting. The other two depend on the status code carried by a sync-done
 * broadcast. The click intents for the first two are broadcasts addressed back to this receiver,
 * which then cancels the notice and opens the browsing screen or the login window. On Android O
 * and later, each notice first creates a low-importance notification channel.
 */
package com.htc.lucy.sync;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.ContextThemeWrapper;

import com.htc.lucy.LucyApplication;
import com.htc.lucy.R;
import com.htc.lucy.account.LucyAccounts;
import com.htc.lucy.account.NotesLoginWindow;
import com.htc.lucy.browsing.BrowsingMainActivity;
import com.htc.lucy.setting.LucyAccountSettings;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteUtils;

public class NotifySyncNotesUpdateReceiver extends BroadcastReceiver {

	public static final String ACTION_NOTES_UPDATE_NOTIFICATION = "com.htc.lucy.ACTION_NOTES_UPDATE_NOTIFICATION";
	public static final String ACTION_LAUNCH_BROWSINGPAGE_BY_NOTIFICATION = "com.htc.lucy.ACTION_LAUNCH_BROWSINGPAGE_BY_NOTIFICATION";
	public static final String ACTION_LAUNCH_REFRESH_PERMISSION_BY_NOTIFICATION = "com.htc.lucy.ACTION_LAUNCH_REFRESH_PERMISSION_BY_NOTIFICATION";

	private static final String TAG = "NotifySyncNotesUpdateReceiver";

	/**
	 * String resource IDs double as notification IDs, which gives each notice type its own ID for
	 * notify and cancel; the update and quota IDs are also used to look up their titles.
	 */
	private static final int mSyncNoteUpdateNotifcationId = R.string.notification_sync_note_update;
	private static final int mPermissionExpiredNotifcationId = R.string.notification_premission_token_expired;
	private static final int mGoogleDriveQuotaReachNotifcationId = R.string.notification_google_drive_quota_reach;
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		Logger2.logDebug(TAG, "[NotifySyncNotesUpdateReceiver]onReceive()->action:"+action);

		if (action.equals(ACTION_NOTES_UPDATE_NOTIFICATION)) {

			// Nothing is posted when the user has turned off update notifications.
			if (LucyAccountSettings.getNotesUpdateNotificationPreference(context)) {
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Any earlier notice with this ID is cancelled first, so repeated broadcasts leave
				// only one on screen.
				nm.cancel(mSyncNoteUpdateNotifcationId);

				// Only posted while a Lucy account exists.
				if (LucyAccounts.getLucyAccount(context) != null) {

					// launch browsing page by click
					Intent launchExeintent = new Intent(ACTION_LAUNCH_BROWSINGPAGE_BY_NOTIFICATION);
					// Addressing the click broadcast to this class sends it back to onReceive,
					// where the launch-browsing branch handles it.
					launchExeintent.setClassName(context, NotifySyncNotesUpdateReceiver.class.getName());

					// Because clicking at notification entry is using
					// setContentIntent() function caller,
					// we implement function
					// PendingIntent#getBroadcast(Context context, int
					// requestCode, Intent intent, int flags) to wrap intent.
					PendingIntent pendingClickIntent = PendingIntent.getBroadcast(context, 0, launchExeintent, 0);

					String title = context.getResources().getString(mSyncNoteUpdateNotifcationId);
					String message = context.getResources().getString(R.string.notification_sync_note_update_secondline_message);
					com.htc.lib1.cc.theme.ThemeColorResolver.applyTheme(new ContextThemeWrapper(context, R.style.HtcDeviceDefault_CategoryOne),0);
					// Creating a channel that already exists with the same ID does not add a
					// second one, so this can run on every post.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						NotificationChannel channel = new NotificationChannel("sync_notification_channel_ID", "Scribble", NotificationManager.IMPORTANCE_LOW);
						nm.createNotificationChannel(channel);
					}
					Notification.Builder builder = new Notification.Builder(context)
							.setSmallIcon(android.R.drawable.stat_sys_download_done)
							.setContentTitle(title)
							.setContentText(message)
							.setTicker(title)
							.setContentIntent(pendingClickIntent)
							.setAutoCancel(true)
							.setPriority(5);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
						builder.setChannelId("sync_notification_channel_ID");
					// Accent color is set only above KitKat.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) builder.setColor(NoteUtils.getThemeBackgroundColor(context));
					Notification oNot = builder.build();
					nm.notify(mSyncNoteUpdateNotifcationId, oNot);

					// While debugging, the notice is removed right after it is posted.
					if (LucyApplication.isDebugging()) {
						nm.cancel(mSyncNoteUpdateNotifcationId);
					}
				}
			}
		} else if (action.equals(ACTION_LAUNCH_BROWSINGPAGE_BY_NOTIFICATION)) {

			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(mSyncNoteUpdateNotifcationId);

			// launch browsing page
			Intent intentLaunchexl = new Intent(Intent.ACTION_MAIN);
			intentLaunchexl.addCategory(Intent.CATEGORY_LAUNCHER);
			intentLaunchexl.setClassName(context, BrowsingMainActivity.class.getName());
			// Clearing the task means the browsing screen starts on a fresh task instead of on top
			// of earlier screens.
			intentLaunchexl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intentLaunchexl);

		} else if (action.equals("com.htc.lucy.LUCY_SYNC_DONE")) {

			// A missing status reads as 0, which falls to the default branch and posts nothing.
			int syncStatus = intent.getIntExtra("SYNC_STATUS", 0);

			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			String message;
			String title;

			com.htc.lib1.cc.theme.ThemeColorResolver.applyTheme(new ContextThemeWrapper(context, R.style.HtcDeviceDefault_CategoryOne),0);

			switch (syncStatus) {

			// Status 13 is the permission-expired case; clicking it sends the refresh-permission
			// broadcast back to this receiver.
			case 13: {

				nm.cancel(mPermissionExpiredNotifcationId);

				if (LucyAccounts.getLucyAccount(context) != null) {

					Intent launchLoginextent = new Intent(ACTION_LAUNCH_REFRESH_PERMISSION_BY_NOTIFICATION);
					launchLoginextent.setClassName(context, NotifySyncNotesUpdateReceiver.class.getName());

					// Because clicking at notification entry is using
					// setContentIntent() function caller,
					// we implement function
					// PendingIntent#getBroadcast(Context context, int
					// requestCode, Intent intent, int flags) to wrap intent.
					PendingIntent pendingClickIntent = PendingIntent.getBroadcast(context, 0, launchLoginextent, 0);

					// The title names Google Drive in Google Drive mode and the Baidu string
					// otherwise.
					title = (LucyPreferences.isUseGDrive(context)) ? context
							.getResources().getString(
									mPermissionExpiredNotifcationId) : context
							.getResources()
							.getString(
									R.string.notification_baidu_premission_token_expired);

					message = context.getResources().getString(R.string.notification_premission_token_expired_secondline_message);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						NotificationChannel channel = new NotificationChannel("sync_notification_channel_ID", "Scribble", NotificationManager.IMPORTANCE_LOW);
						nm.createNotificationChannel(channel);
					}
					Notification.Builder builder = new Notification.Builder(context)
							.setSmallIcon(android.R.drawable.ic_dialog_alert)
							.setContentTitle(title)
							.setContentText(message)
							.setTicker(title)
							.setContentIntent(pendingClickIntent)
							.setAutoCancel(true)
							.setPriority(5);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
						builder.setChannelId("sync_notification_channel_ID");
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) builder.setColor(NoteUtils.getThemeBackgroundColor(context));
					Notification oNot = builder.build();
					nm.notify(mPermissionExpiredNotifcationId, oNot);

				}

				break;
			}

			// Status 12 is the storage quota case.
			case 12: {

				nm.cancel(mGoogleDriveQuotaReachNotifcationId);
				if (LucyAccounts.getLucyAccount(context) != null) {

					// The click intent names only the package, with no action or class, and is
					// made immutable on Android M and later.
					Intent intend = new Intent();
					intend.setPackage(context.getPackageName());

								PendingIntent pendingClickIntent = PendingIntent
										.getBroadcast(
												context,
												0, intend, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

					title = context
							.getResources()
							.getString(
									mGoogleDriveQuotaReachNotifcationId);

					message = context
							.getResources()
							.getString(
									R.string.notification_google_drive_quota_reach_secondline_message);
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						NotificationChannel channel = new NotificationChannel("sync_notification_channel_ID", "Scribble", NotificationManager.IMPORTANCE_LOW);
						nm.createNotificationChannel(channel);
					}
					Notification.Builder builder = new Notification.Builder(context)
							.setSmallIcon(android.R.drawable.ic_dialog_alert)
							.setContentTitle(title)
							.setContentText(message)
							.setTicker(title)
							.setContentIntent(pendingClickIntent)
							.setAutoCancel(true)
							.setPriority(5);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
						builder.setChannelId("sync_notification_channel_ID");
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) builder.setColor(NoteUtils.getThemeBackgroundColor(context));
					Notification oNot = builder.build();
					nm.notify(mGoogleDriveQuotaReachNotifcationId, oNot);
				}
				break;
			}

			default:
				break;
			}

		} else if (action.equals(ACTION_LAUNCH_REFRESH_PERMISSION_BY_NOTIFICATION)) {

			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(mPermissionExpiredNotifcationId);

			// launch login page
			Intent launchLoginextent = new Intent();
			launchLoginextent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
					| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			launchLoginextent.setClassName(context,
					NotesLoginWindow.class.getName());
			context.startActivity(launchLoginextent);
		}
	}

	/**
	 * Cancels all three notice IDs; the account removal flow calls this on logout.
	 */
	public static void cancelAllSyncNotifications(Context context) {
		Logger2.logDebug(TAG,
				"[NotifySyncNotesUpdateReceiver]cancelAllSyncNotifications()");
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(mSyncNoteUpdateNotifcationId);
		nm.cancel(mPermissionExpiredNotifcationId);
		nm.cancel(mGoogleDriveQuotaReachNotifcationId);
	}
}
