package com.htc.lucy.publisher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.htc.lucy.blog.PublishActivity;
import com.htc.lucy.exporter.ExportItem;
import com.htc.lucy.exporter.ExportType;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.standin.DriveStandInServer;
import com.htc.lucy.standin.ShareStandInServer;
import com.htc.lucy.sync.cloud.DriveRootUrl;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.services.drive.DriveScopes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Iterator;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays the parts around a publish through the share service: the service and its pages on the
 * loopback stand-in, the editor's export of a note (the files it leaves in the workspace), and
 * Android starting PublishService for the intent PublishActivity sends.
 */
final class PublishHost {
    static final String ACCOUNT = "alice@example.com";
    static final String AUTH_KEY = "key-alice";

    final Application app = RuntimeEnvironment.getApplication();
    final ShareStandInServer server;
    final DriveStandInServer drive;
    final ServiceController<PublishService> service;
    private int startId;
    /** The hosts the build points the app at (a closed port), put back by close(). */
    private final Properties previous = (Properties) System.getProperties().clone();

    /** A host for publishing through the share service, or on Google Drive when onDrive. */
    PublishHost(boolean onDrive) throws Exception {
        server = new ShareStandInServer();
        server.addAccount(AUTH_KEY, "alice");
        server.start();
        System.setProperty("lucy.share.host", "127.0.0.1:" + server.getPort());
        drive = new DriveStandInServer(0);
        System.setProperty(DriveRootUrl.PROPERTY, drive.start());
        System.setProperty(DriveRootUrl.HOST_PROPERTY, drive.rootUrl() + "host/");
        AccountManager am = AccountManager.get(app);
        shadowOf(am).addAuthenticator("com.google");
        shadowOf(am).addAccount(new Account(ACCOUNT, "com.google"));
        am.setPassword(new Account(ACCOUNT, "com.google"), "signed in");
        LucyPreferences.setUseGDrive(app, onDrive);
        service = Robolectric.buildService(PublishService.class).create();
    }

    void close() {
        service.destroy();
        for (String key : new String[] {"lucy.share.host", DriveRootUrl.PROPERTY, DriveRootUrl.HOST_PROPERTY}) {
            System.setProperty(key, previous.getProperty(key, ""));
        }
        server.stop();
        drive.stop();
    }

    /** Opens PublishActivity as PublishMainActivity does and runs the service it starts. */
    void publish(String title, ArrayList<PublishShareItem> shareList) throws Exception {
        publish(title, shareList, null);
    }

    /**
     * With a note folder: the note shared with its archive, not as a blog post (the blog box
     * unticked); the exporter copies the folder into the workspace and the service packs it.
     */
    void publish(String title, ArrayList<PublishShareItem> shareList, String noteDir) throws Exception {
        File workspace = new File(app.getCacheDir(), title.replace(' ', '_') + ".export");
        workspace.mkdirs();
        ArrayList<ExportItem> items = new ArrayList<ExportItem>();
        items.add(new ExportItem(write(workspace, "index.html", "<html><body>" + title + " body</body></html>"),
                ExportType.HTML, true, 1, "article.html"));
        items.add(new ExportItem(write(workspace, "photo.png", "small image"), ExportType.IMAGE, false, 1));
        items.add(new ExportItem(write(workspace, "open_graph_thumb.jpg", "thumb"), ExportType.THUMBNAIL, true, 1));
        items.add(new ExportItem(write(workspace, "resources.js", "var images = <%=images%>;"),
                ExportType.RESOURCE, false, 1));
        if (noteDir != null) {
            com.htc.lucy.util.FileUtils.copyDirectory(noteDir, workspace + "/archiveContent");
            items.add(new ExportItem(workspace + "/archiveContent", ExportType.ARCHIVE, false, 1));
        }
        PostEntry article = new PostEntry();
        article.title = title;
        article.fileName = "open_graph_thumb.jpg";
        article.folderId = "article.html";
        article.content = title + " index";

        Intent intent = new Intent(app, PublishActivity.class);
        intent.putParcelableArrayListExtra("export_data", items);
        intent.putExtra("export_account", ACCOUNT);
        intent.putExtra("export_auth_token", AUTH_KEY);
        intent.putExtra("export_title", title);
        intent.putExtra("export_note_id", -1);
        intent.putExtra("export_article", article);
        intent.putExtra("exporter_workspace", workspace.getAbsolutePath());
        intent.putExtra("flag_publish_to_blog", noteDir == null);
        intent.putParcelableArrayListExtra("export_share_list", shareList);
        shadowOf(app).clearStartedServices();
        Robolectric.buildActivity(PublishActivity.class, intent).create();
        startNextService(PublishService.ACTION_BIND_TASK);
    }

    /** Runs the next intent the app started for PublishService, which must carry this action. */
    void startNextService(String action) {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(action, started.getAction());
        service.get().onStartCommand(started, 0, ++startId);
    }

    /** The intent the newest notification opening the given activity carries. */
    Intent notificationIntent(Class<?> target) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent found = null;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            Intent saved = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
            if (saved != null && saved.getComponent() != null
                    && saved.getComponent().getClassName().equals(target.getName())) {
                found = saved;
            }
        }
        return found;
    }

    /** The service's CHECK_TASK answer, asked for the way PublishMainActivity asks. */
    int checkTask() {
        final int[] what = { 0 };
        Intent intent = new Intent(PublishService.ACTION_CHECK_TASK);
        intent.putExtra("taskId", 0);
        intent.putExtra("messenger", new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what[0] = msg.what;
            }
        }));
        service.get().onStartCommand(intent, 0, ++startId);
        idle();
        return what[0];
    }

    /** The articles of the blog's index.db: on the pages host, or in the account's Drive. */
    ArrayList<JSONObject> articles() throws Exception {
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        String index;
        if (LucyPreferences.isUseGDrive(app)) {
            String token = GoogleAuthUtil.getToken(app, ACCOUNT, "oauth2:" + DriveScopes.DRIVE);
            JSONObject found = new JSONObject(get(System.getProperty(DriveRootUrl.PROPERTY)
                    + "drive/v2/files?q=" + URLEncoder.encode("title = 'index.db'", "UTF-8"), token));
            JSONArray items = found.getJSONArray("items");
            index = items.length() == 0 ? "{\"articles\":{}}"
                    : get(items.getJSONObject(0).getString("downloadUrl"), token);
        } else {
            index = get("http://127.0.0.1:" + server.getPort() + "/lucy/alice/index.db");
        }
        JSONObject articles = new JSONObject(index).getJSONObject("articles");
        for (Iterator<String> keys = articles.keys(); keys.hasNext(); ) {
            list.add(articles.getJSONObject(keys.next()));
        }
        return list;
    }

    ArrayList<String> articleTitles() throws Exception {
        ArrayList<String> titles = new ArrayList<String>();
        for (JSONObject a : articles()) {
            titles.add(a.getString("sid"));
        }
        return titles;
    }

    static String get(String url) throws Exception {
        return get(url, null);
    }

    static String get(String url, String bearer) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (bearer != null) {
            c.setRequestProperty("Authorization", "Bearer " + bearer);
        }
        if (c.getResponseCode() != 200) {
            return "{\"articles\":{}}";
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return f.getAbsolutePath();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs main-looper work until the condition holds; fails after 60 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(50);
        }
    }
}
