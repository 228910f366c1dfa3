package com.htc.lucy.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Process;

import com.htc.lucy.blog.PublishActivity;
import com.htc.lucy.browsing.Home;
import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.datamodel.Note;
import com.htc.lucy.host.HtmlUnitWebViewShadow;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.sync.ChinaPublishNoteSyncAdapterService;
import com.htc.lucy.util.NoteCipher;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Notes published as blog articles through the share service and its storage (the stand-in on
 * loopback): both land in the site's index with their pages, a publish cancelled midway leaves no
 * trace in it, and the publish sync brings the site's posts into the app. A note shared there
 * is imported from its link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HtmlUnitWebViewShadow.class)
public class ShareServicePublishTest {
    PublishHost host;

    @Before
    public void setUp() throws Exception {
        host = new PublishHost(false);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void publishSyncFetchesTheSiteIndex() throws Exception {
        host.publish("Synced note");
        PublishHost.waitFor(() -> host.articleTitles().contains("Synced note"));
        PublishHost.waitFor(() -> host.checkTask() == PublishService.NO_TASK);
        new java.io.File(ArticleIndex.getIndexDir(), "index.dbcache").delete();

        // the sync manager (a system caller) runs the publish sync adapter for the share account
        Account account = new Account(PublishHost.ACCOUNT, "com.htc.cs");
        shadowOf(host.app).grantPermissions("com.htc.permission.ACCESS_LUCY", android.Manifest.permission.GET_ACCOUNTS);
        ServiceController<ChinaPublishNoteSyncAdapterService> syncService =
                Robolectric.buildService(ChinaPublishNoteSyncAdapterService.class).create();
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                syncService.get().onBind(new Intent("android.content.SyncAdapter")));
        final boolean[] finished = { false };
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult syncResult) {
                finished[0] = true;
            }
        }, "com.htc.lucy", account, new Bundle());
        PublishHost.waitFor(() -> finished[0]);
        syncService.destroy();

        // the posts the sync cached are the site's
        IndexPublisher cached = new IndexPublisher(host.app, PublishHost.ACCOUNT, PublishHost.AUTH_KEY);
        cached.setToken(LucyPreferences.getPublishIndexDb(host.app));
        List<PostEntry> posts = cached.fetchPosts(true);
        assertEquals(1, posts.size());
        assertEquals("Synced note", posts.get(0).title);
    }

    /**
     * The link of a note shared with its archive (not as a blog post), opened as Android opens
     * it, downloads the archive; once it is downloaded the editor imports the note and opens it, and
     * the home screen's grid shows it.
     */
    @Test
    public void linkToSharedNoteImportsIt() throws Exception {
        Note note = Home.note(0, "Recipe", "two eggs and flour");
        NoteCipher cipher = new NoteCipher(new LucyDBManager(host.app).getReadableDb());
        note.openResources(true, cipher);    // the note's document in the clear, as its archive holds it
        host.publishWithArchive("Recipe", note.getBaseDir());
        PublishHost.waitFor(() -> host.checkTask() == PublishService.NO_TASK && link() != null);

        // the user taps the link of the completion notice
        start(link());

        // DownloadManager's part: it fetches the address to the destination, then tells the app
        DownloadManager dm = host.app.getSystemService(DownloadManager.class);
        Cursor queued = dm.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, Paths.get(request.getDestination().getPath()), StandardCopyOption.REPLACE_EXISTING);
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        host.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(host.app.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        PublishHost.idle();

        Activity editor = start(shadowOf(host.app).getNextStartedActivity());
        Home.await(() -> Home.texts(editor.getWindow().getDecorView()).contains("Recipe"));
        assertEquals(2, Home.column("select id from notes where type = 1 and title = ?", "Recipe").size());
        List<String> grid = Home.texts(Home.notesTab(Home.start()).getView());
        assertEquals(2, grid.stream().filter("Recipe"::equals).count());
    }

    /** Android's start of an activity intent: the app's activity it resolves to, created and shown. */
    static Activity start(Intent intent) throws Exception {
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return Home.launch(Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent).get();
    }

    /** The VIEW intent of the publish's completion notice, once it is posted. */
    Intent link() {
        return host.notificationIntent(saved -> Intent.ACTION_VIEW.equals(saved.getAction()));
    }

    /**
     * Offline while the share service is down, the publish fails once the service has failed three
     * times; it does not hang on in back-off when the network is back a moment later.
     */
    @Test
    public void shareServiceDownWhileOfflineFailsThePublish() throws Exception {
        ConnectivityManager cm = host.app.getSystemService(ConnectivityManager.class);
        NetworkInfo up = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        host.server.sharesDown(true);
        host.publish("Offline note");
        PublishHost.waitFor(() -> host.server.sharesFailed() == 3);
        Thread.sleep(1000);
        shadowOf(cm).setActiveNetworkInfo(up);
        PublishHost.waitFor(() -> host.checkTask() == PublishService.ERROR_TASK);
        assertEquals(PublishService.ERROR_GENERAL, host.notificationIntent(PublishActivity.class).getIntExtra("error", 0));
    }

    @Test
    public void publishesTwoNotesIntoTheSiteIndexAndCancelsAThird() throws Exception {
        host.publish("First note");
        PublishHost.waitFor(() -> host.articleTitles().contains("First note"));
        PublishHost.waitFor(() -> host.checkTask() == PublishService.NO_TASK);
        host.publish("Second note");
        PublishHost.waitFor(() -> host.articleTitles().contains("Second note"));
        PublishHost.waitFor(() -> host.checkTask() == PublishService.NO_TASK);

        ArrayList<String> titles = host.articleTitles();
        assertEquals(2, titles.size());
        assertTrue(titles.contains("First note"));
        for (JSONObject article : host.articles()) {
            // each article's page sits in its own share folder on the pages host
            String page = PublishHost.get(article.getString("url") + "/" + article.getString("content"));
            assertTrue(page, page.contains(article.getString("sid") + " body"));
        }

        // the third publish stalls in its uploads and is cancelled there
        host.server.holdUploads(true);
        host.publish("Third note");
        PublishHost.waitFor(() -> host.server.uploadsWaiting() > 0);
        assertEquals(PublishService.HAS_TASK, host.checkTask());
        // the progress notification opens PublishActivity for the task; the user confirms the cancel
        Intent open = host.notificationIntent(PublishActivity.class);
        assertTrue(open.getIntExtra("taskId", 0) != 0);
        shadowOf(host.app).clearStartedServices();
        Robolectric.buildActivity(PublishActivity.class, open).create();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PublishHost.idle();
        host.startNextService(PublishService.ACTION_ABORT_TASK);
        assertEquals(PublishService.NO_TASK, host.checkTask());
        host.server.holdUploads(false);
        Thread.sleep(3000);
        PublishHost.idle();
        assertFalse(host.articleTitles().contains("Third note"));
        assertEquals(2, host.articleTitles().size());
    }
}
