/*
 * Manages Android notifications for publish tasks, keyed by task id, and keeps the owning service
 * in the foreground. The first notification shown while none is active becomes the foreground one;
 * when a notification is cancelled, the first remaining builder is promoted. Builders are kept per
 * task so that progress updates reuse them, while failure notifications are posted without being
 * kept. On Android O and later every builder is bound to one low-importance channel, which the
 * constructor creates.
 */
package com.htc.lucy.publisher;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;

import com.htc.lib1.cc.theme.ThemeColorResolver;
import com.htc.lucy.R;
import com.htc.lucy.blog.PublishActivity;
import com.htc.lucy.util.NoteUtils;

import java.util.Locale;

public class PublishNotificationManager {
    public PublishNotificationManager(Service s) {
       service = s;
       notificationManager = (NotificationManager)s.getSystemService(
               android.app.Service.NOTIFICATION_SERVICE);
        // On O and later, a posted notification must name an existing channel, so the channel is
        // created before any builder uses it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,"Scribble", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Live builders by task id. SparseArray keeps its keys sorted, so the smallest id is the one
     * restoreForeground promotes.
     */
    private final SparseArray<Notification.Builder> builders = new SparseArray<Notification.Builder>();
    private final NotificationManager notificationManager;
    /**
     * Task id whose notification currently backs startForeground, or -1 when there is none.
     */
    private int activeTaskId = -1;
    private final Service service;

    private static final String CHANNEL_ID = "publish_notification_channel_ID";

    @SuppressLint("HTCStartFgndNotification")
    public void showProgressNotification(int task_id) {
        String tickerText = service.getResources().getString(R.string.notification_title_upload);
        String title = service.getResources().getString(R.string.notification_title_upload);
        // The initial text formats progress 0 into the progress string using the US locale.
        String subText = String.format(Locale.US, service.getResources().getString(R.string.txt_progress), 0);
        Intent notificationIntent = new Intent(service, PublishActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("taskId", task_id);

        // Request code 0 with FLAG_UPDATE_CURRENT makes these pending intents share one slot, so
        // the latest extras replace earlier ones.
        PendingIntent intent = PendingIntent.getActivity(service, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Context wrapper = new ContextThemeWrapper(service, R.style.HtcDeviceDefault_CategoryOne);
        ThemeColorResolver.applyTheme(wrapper, 0);

        final Notification.Builder builder = new Notification.Builder(service)
                .setSmallIcon(android.R.drawable.stat_sys_upload).setContentTitle(title)
                .setTicker(tickerText).setContentText(subText).setContentIntent(intent)
                .setProgress(100, 0, false);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }
        // A color is set only on API levels above KitKat.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            builder.setColor(NoteUtils.getThemeBackgroundColor(service));
        }

        builders.put(task_id, builder);
        Notification notification = builder.build();

        // Only the first task to show becomes the foreground notification; later ones are posted
        // as ordinary notifications.
        if(activeTaskId == -1) {
            activeTaskId = task_id;
            service.startForeground(activeTaskId, notification);
        }
        notificationManager.notify(task_id, notification);
    }

    public void updateProgress(int task_id, int progress) {
        // Unknown or cancelled task ids are ignored, so a late progress update does not bring a
        // notification back.
        if(builders.indexOfKey(task_id) >= 0) {
            Notification.Builder builder = builders.get(task_id);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(CHANNEL_ID);
            }
            // For example, progress 40 sets the bar to 40 of 100 and puts 40 into the progress
            // text.
            notificationManager.notify(task_id, builder.setProgress(100, progress, false)
                    .setContentText(String.format(service.getResources().getString(R.string.txt_progress),
                            progress)).build());
        }
    }

    public void showFailure(int taskId, String tickerText, String msg, int err) {
        Notification notification;
        // A null ticker or message falls back to the generic failure strings.
        if (tickerText == null) {
            tickerText = service.getResources().getString(R.string.title_upload_fail);
        }
        if (msg == null) {
            msg = service.getResources().getString(R.string.notification_msg_error_general);
        }

        Intent notificationIntent = new Intent(service, PublishActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        notificationIntent.putExtra("taskId", taskId);
        notificationIntent.putExtra("error", err);

        PendingIntent intent = PendingIntent.getActivity(service, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Context wrapper = new ContextThemeWrapper(service,
                R.style.HtcDeviceDefault_CategoryOne);
        ThemeColorResolver.applyTheme(wrapper, 0);

        // Ongoing, so the user cannot swipe it away. It is not kept in builders, so it is never
        // promoted and stays until it is cancelled by id or by cancelAll.
        final Notification.Builder builder = new Notification.Builder(service)
                .setSmallIcon(R.drawable.stat_sys_upload_fail).setContentTitle(tickerText)
                .setContentText(msg).setContentIntent(intent).setOngoing(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            builder.setColor(NoteUtils.getThemeBackgroundColor(service));
        }
        notification = builder.build();

        notificationManager.notify(taskId, notification);
    }

    @SuppressLint("HTCStartFgndNotification")
    public void showProcessing(int taskId) {
        String title = service.getString(R.string.notification_title_processing);
        String text = service.getString(R.string.notification_msg_processing);

        Context wrapper = new ContextThemeWrapper(service, R.style.HtcDeviceDefault_CategoryOne);
        ThemeColorResolver.applyTheme(wrapper, 0);

        // A maximum of 0 shows no progress bar, and auto-cancel removes the notification when it
        // is tapped.
        Notification.Builder builder = new Notification.Builder(service)
            .setContentTitle(title).setSmallIcon(android.R.drawable.stat_sys_upload_done)
            .setTicker(title).setContentText(text).setAutoCancel(true)
            .setProgress(0, 0, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            builder.setColor(NoteUtils.getThemeBackgroundColor(service));
        }
        // Kept so it can be promoted to foreground or cancelled like a progress notification.
        builders.put(taskId, builder);

        Notification notification = builder.build();
        if(activeTaskId == -1) {
            activeTaskId = taskId;
            service.startForeground(activeTaskId, notification);
        }
        notificationManager.notify(taskId, notification);
    }

    private void restoreForeground() {
        // Called after each cancellation. If builders remain, the smallest id takes over the
        // foreground: with ids 5 and 9 left, 5 is promoted. With none left, activeTaskId stays -1
        // and nothing is started.
        activeTaskId = -1;
        if(builders.size() > 0) {
            int taskId = builders.keyAt(0);
            service.startForeground(taskId, builders.valueAt(0).build());
            activeTaskId = taskId;
        }
    }

    public void cancelAll() {
        // Clears all of this app's notifications and forgets every builder; the next shown
        // notification becomes the foreground one.
        notificationManager.cancelAll();
        activeTaskId = -1;
        builders.clear();
    }

    public void cancelNotification(int taskId) {
        notificationManager.cancel(taskId);
        if(builders.indexOfKey(taskId) >= 0) {
            builders.remove(taskId);
        }
        restoreForeground();
    }
}
