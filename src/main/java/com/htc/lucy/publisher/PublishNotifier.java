/*
 * Posts Android notifications at the end of a publish. postAll turns each share item into a
 * notification whose tap sends the post to its destination app; with no items, it posts one whose
 * tap opens the blog url. The listener hears each item, then onFinished. The share intent is
 * shaped by substrings of the destination package name. On Android O and later every notification
 * uses the low-importance channel the constructor creates.
 */
package com.htc.lucy.publisher;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.ContextThemeWrapper;

import com.htc.lib1.cc.theme.ThemeColorResolver;
import com.htc.lucy.R;
import com.htc.lucy.blog.FacebookShareDialog;
import com.htc.lucy.pen.PenLog;
import com.htc.lucy.util.NoteUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PublishNotifier {

	private final Context context;
	private final NotificationManager notificationManager;

	public PublishNotifier(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel id must match the one passed to setChannelId in both builders.
			notificationManager.createNotificationChannel(new NotificationChannel("publish_notification_channel_ID", "Scribble", NotificationManager.IMPORTANCE_LOW));
		}
	}

	@SuppressWarnings("unused")
	public void postAll(String blogUrl, List<PublishShareItem> posts, DelayPostListener2 listener) {
		ArrayList<String> list = new ArrayList<String>();
		if (posts != null && posts.size() > 0) {
			for (PublishShareItem post : posts) {
				PenLog.log("DelayPostHelper", "Post " + post.destination);

				{
					postByIntent(post);
				}
				listener.onItemPosted(post);
			}
		} else {
			notifyComplete(blogUrl);
		}
		listener.onFinished();
	}

	/**
	 * Returns the label of the first text/plain ACTION_SEND activity whose package name contains
	 * pkg as a substring, or null when none does.
	 */
	private static String findAppLabel(Context context, String pkg) {
		Intent topApp = new Intent(Intent.ACTION_SEND);
		topApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		topApp.setType("text/plain");
		PackageManager pm = context.getPackageManager();

		List<ResolveInfo> resList = pm.queryIntentActivities(topApp, PackageManager.GET_ACTIVITIES);
		for (ResolveInfo resInfo : resList) {
			if (resInfo.activityInfo.applicationInfo.packageName.contains(pkg)) {
				// use this one
				return (String) resInfo.loadLabel(pm);
			}
		}

		return null;
	}

	private void postByIntent(PublishShareItem post) {
		String text = buildShareText(post);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(post.destination);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(Intent.EXTRA_SUBJECT, post.title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// Branches are tested in order and the first substring match wins.
		if (post.destination.contains("com.htc.android.mail")) {
			intent.setType("text/html");
			// The HTML copy turns each newline into a break: "hi\nL" becomes "hi<br>L".
			intent.putExtra(Intent.EXTRA_HTML_TEXT, text.replace("\n", "<br>"));
		} else if (post.destination.contains("com.twitter.android") || post.destination.contains("com.sina.weibo")){
			// imagePath must be non-null; when the file is missing, no stream is attached and no
			// type is set.
			File file = new File(post.imagePath);
			if (file.exists()) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				intent.setType("image/jpeg");
			}
		} else if (post.destination.contains("com.facebook.katana")) {
			// Clearing action and package and setting a class makes an explicit intent for the
			// app's own share dialog; the EXTRA_TEXT put below replaces the share text with the
			// link.
			intent.setAction(null);
			intent.setPackage(null);
			intent.setClass(context, FacebookShareDialog.class);
			intent.putExtra(Intent.EXTRA_STREAM, post.pageUrl);
			intent.putExtra(Intent.EXTRA_TEXT, post.link);
			intent.putExtra("facebook_extra_description", post.description);
		} else {
			intent.setType("text/plain");
		}

		// Extras do not count in PendingIntent matching, so with request code 0 and
		// FLAG_UPDATE_CURRENT, intents equal apart from extras share one PendingIntent carrying
		// the latest post's extras.
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		String title = context.getString(R.string.notifcation_title_post_by_intent);
		title = context.getString(R.string.notifcation_title_post_by_intent);
		String msg = context.getString(R.string.notifcation_msg_post_by_intent);
		// The destination must have a text/plain share activity: a null label makes replace throw
		// NullPointerException.
		title = title.replace("{dest}", findAppLabel(context, post.destination));
		title = title.replace("{dest}", findAppLabel(context, post.destination));
		
		ThemeColorResolver.resolve(new ContextThemeWrapper(context, R.style.HtcDeviceDefault_CategoryOne), 0);
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_sys_upload_done)
				.setTicker(title)
				.setContentIntent(pending)
				.setContentTitle(title)
				.setContentText(msg)
				.setAutoCancel(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder.setChannelId("publish_notification_channel_ID");
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			builder.setColor(NoteUtils.getThemeBackgroundColor(context));
		}
		// A fresh random id keeps earlier notifications from being replaced, unless the ids
		// collide.
		notificationManager.notify(newNotificationId(), builder.build());
		
	}

	private void notifyComplete(String blogUrl) {
		// blogUrl must be non-null; FLAG_ONE_SHOT lets the PendingIntent fire only once.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(blogUrl));
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		String title = context.getString(R.string.notification_title_complete);
		title = context.getString(R.string.notification_title_complete);
		String msg = context.getString(R.string.notification_sync_note_update_secondline_message);
		
		ThemeColorResolver.resolve(new ContextThemeWrapper(context, R.style.HtcDeviceDefault_CategoryOne), 0);
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_sys_upload_done)
				.setTicker(title)
				.setContentIntent(pending)
				.setContentTitle(title)
				.setContentText(msg)
				.setAutoCancel(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder.setChannelId("publish_notification_channel_ID");
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			builder.setColor(NoteUtils.getThemeBackgroundColor(context));
		}
		notificationManager.notify(newNotificationId(), builder.build());
		
	}
	
	
	/**
	 * Joins four draws of 0 to 98 as decimal text, giving at most 98989898, within int range;
	 * draws 5, 42, 0, 17 give 542017. Different draws can join to the same id, as 1, 23 and 12, 3
	 * both begin "123".
	 */
	private int newNotificationId() {
		Random r = new Random();
		return Integer.parseInt("" + r.nextInt(99) + r.nextInt(99) + r.nextInt(99) + r.nextInt(99));
	}

	/**
	 * A non-blank description comes first. The newline is always added, so a blank description
	 * with content "hi" and link "L" gives "\nhi L"; a null part appends "null".
	 */
	private String buildShareText(PublishShareItem post) {
		String text = "";
		if (post.description != null && !post.description.trim().isEmpty()) {
			text = post.description;
		}
		text += "\n" + post.content + " " + post.link;
		return text;
	}
}
