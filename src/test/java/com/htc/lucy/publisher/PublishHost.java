package com.htc.lucy.publisher;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.htc.lucy.R;
import com.htc.lucy.blog.PublishActivity;
import com.htc.lucy.blog.PublishMainActivity;
import com.htc.lucy.browsing.Home;
import com.htc.lucy.editor.EditorJobsTest;
import com.htc.lucy.editor.LandingActivity;
import com.htc.lucy.exporter.ExportItem;
import com.htc.lucy.exporter.ExportType;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.standin.DriveStandInServer;
import com.htc.lucy.standin.ShareStandInServer;
import com.htc.lucy.sync.cloud.DriveRootUrl;
import com.htc.lucy.util.FileUtils;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.services.drive.DriveScopes;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.htmlunit.WebClient;
import org.htmlunit.WebConnection;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.util.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays the parts around a publish: the share service and its pages, or Google Drive, on loopback
 * stand-ins, the accounts on the device, and Android starting PublishService for the intents the
 * app sends; the user publishes from the editor.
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
        if (onDrive) {
            // signed in to Google, and to the app with that account
            shadowOf(am).addAuthenticator("com.google");
            shadowOf(am).addAccount(new Account(ACCOUNT, "com.google"));
            am.setPassword(new Account(ACCOUNT, "com.google"), "signed in");
            shadowOf(am).addAccount(new Account(ACCOUNT, "com.htc.lucy.account"));
        } else {
            // a phone without Google: only the share service's account
            Account share = new Account(ACCOUNT, "com.htc.cs");
            shadowOf(am).addAuthenticator("com.htc.cs");
            shadowOf(am).addAccount(share);
            am.setAuthToken(share, "default", AUTH_KEY);
        }
        LucyPreferences.setUseGDrive(app, onDrive);   // as the app decides at its first start on such a phone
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

    /**
     * From the launcher, types a note in the editor and publishes it with the editor's Share,
     * Publish: the publish page ticks the destinations to share to and its Done opens
     * PublishActivity, whose intent Android delivers to PublishService.
     */
    void publish(String title, String... shareTo) throws Exception {
        publish(EditorJobsTest.typeNote(title, title + " body"), shareTo);
    }

    /** Publishes the note open in the editor as publish(title) does. */
    void publish(LandingActivity editor, String... shareTo) throws Exception {
        Home.menu(editor, R.id.landing_menu_share);
        Home.latestDialog().getListView().performItemClick(null, 0, 0);
        startNextService(PublishService.ACTION_CHECK_TASK);
        PublishMainActivity page = Robolectric.buildActivity(PublishMainActivity.class,
                nextStarted(editor, PublishMainActivity.class)).setup().get();
        ListView destinations = (ListView) page.findViewById(R.id.layout_share_dest);
        for (int i = 0; i < destinations.getCount(); i++) {
            View row = destinations.getAdapter().getView(i, null, destinations);
            if (row.getTag() instanceof ResolveInfo
                    && Arrays.asList(shareTo).contains(((ResolveInfo) row.getTag()).activityInfo.packageName)) {
                destinations.performItemClick(row, i, destinations.getItemIdAtPosition(i));
            }
        }
        startNextService(PublishService.ACTION_CHECK_TASK);   // the page's own check on opening
        // the user taps Done once the page shows the note's screenshot
        ImageView screenshot = (ImageView) page.findViewById(R.id.imageview_screenshot);
        waitFor(() -> screenshot.getDrawable() != null);
        page.getFooter().getChildAt(1).performClick();
        Robolectric.buildActivity(PublishActivity.class, nextStarted(page, PublishActivity.class)).create();
        startNextService(PublishService.ACTION_BIND_TASK);
    }

    /**
     * A note shared with its archive, not as a blog post (the blog box unticked).
     * The editor's exporter is built without the archive, so this plays an exporter that packs the
     * note folder with the article, and opens PublishActivity as the publish page's Done does.
     */
    void publishWithArchive(String title, String noteDir) throws Exception {
        File workspace = new File(app.getCacheDir(), title.replace(' ', '_') + ".export");
        workspace.mkdirs();
        File page = new File(workspace, "index.html"), resources = new File(workspace, "resources.js");
        Files.write(page.toPath(), ("<html><body>" + title + " body</body></html>").getBytes(StandardCharsets.UTF_8));
        Files.write(resources.toPath(), "var images = <%=images%>;".getBytes(StandardCharsets.UTF_8));
        FileUtils.copyDirectory(noteDir, workspace + "/archiveContent");
        ArrayList<ExportItem> items = new ArrayList<ExportItem>();
        items.add(new ExportItem(page.getPath(), ExportType.HTML, true, 1, "article.html"));
        items.add(new ExportItem(resources.getPath(), ExportType.RESOURCE, false, 1));
        items.add(new ExportItem(workspace + "/archiveContent", ExportType.ARCHIVE, false, 1));
        PostEntry article = new PostEntry();
        article.title = title;
        article.folderId = "article.html";

        Intent intent = new Intent(app, PublishActivity.class);
        intent.putParcelableArrayListExtra("export_data", items);
        intent.putExtra("export_account", ACCOUNT);
        intent.putExtra("export_auth_token", AUTH_KEY);
        intent.putExtra("export_title", title);
        intent.putExtra("export_note_id", -1);
        intent.putExtra("export_article", article);
        intent.putExtra("exporter_workspace", workspace.getAbsolutePath());
        intent.putExtra("flag_publish_to_blog", false);
        intent.putParcelableArrayListExtra("export_share_list", new ArrayList<PublishShareItem>());
        Robolectric.buildActivity(PublishActivity.class, intent).create();
        startNextService(PublishService.ACTION_BIND_TASK);
    }

    /** The next activity of the given class that the activity starts, once it has. */
    static Intent nextStarted(Activity from, Class<?> target) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            while ((started[0] = shadowOf(from).getNextStartedActivity()) != null) {
                if (started[0].getComponent() != null
                        && target.getName().equals(started[0].getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /** Runs the next intent with this action the app started (those for other services are passed over). */
    void startNextService(String action) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && action.equals(started[0].getAction()));
        service.get().onStartCommand(started[0], 0, ++startId);
    }

    /** The intent the newest notification opening the given activity carries. */
    Intent notificationIntent(Class<?> target) {
        return notificationIntent(saved -> saved.getComponent() != null
                && saved.getComponent().getClassName().equals(target.getName()));
    }

    /** The intent of the newest notification whose tap intent matches, or null. */
    Intent notificationIntent(Predicate<Intent> match) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent found = null;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            Intent saved = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
            if (saved != null && match.test(saved)) {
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

    /** A browser for the published pages; it fetches over java.net (Android's Apache classes hide HtmlUnit's). */
    static WebClient browser() {
        WebClient browser = new WebClient();
        browser.setWebConnection(new WebConnection() {
            @Override
            public WebResponse getResponse(WebRequest request) throws IOException {
                HttpURLConnection c = (HttpURLConnection) request.getUrl().openConnection();
                byte[] body;
                try (InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream()) {
                    body = in == null ? new byte[0] : in.readAllBytes();
                }
                return new WebResponse(new WebResponseData(body, c.getResponseCode(), c.getResponseMessage(),
                        Collections.singletonList(new NameValuePair("Content-Type", String.valueOf(c.getContentType())))), request, 0);
            }

            @Override
            public void close() {
            }
        });
        return browser;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs main-looper work, its clock moving on (the app waits on timers), until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
