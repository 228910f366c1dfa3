package com.htc.lucy.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;

import com.htc.lucy.blog.PublishActivity;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.sync.ChinaPublishNoteSyncAdapterService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J44: notes published as blog articles through the share service and its storage (the stand-in on
 * loopback): both land in the site's index with their pages, a publish cancelled midway leaves no
 * trace in it, and the publish sync brings the site's posts into the app.
 */
@RunWith(RobolectricTestRunner.class)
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
        host.publish("Synced note", new ArrayList<PublishShareItem>());
        PublishHost.waitFor(() -> host.articleTitles().contains("Synced note"));
        PublishHost.waitFor(() -> host.checkTask() == PublishService.NO_TASK);
        new java.io.File(ArticleIndex.getIndexDir(), "index.dbcache").delete();

        // the sync manager (a system caller) runs the publish sync adapter for the share account
        Account account = new Account(PublishHost.ACCOUNT, "com.htc.cs");
        AccountManager am = AccountManager.get(host.app);
        shadowOf(am).addAuthenticator("com.htc.cs");
        shadowOf(am).addAccount(account);
        am.setAuthToken(account, "default", PublishHost.AUTH_KEY);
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

    @Test
    public void publishesTwoNotesIntoTheSiteIndexAndCancelsAThird() throws Exception {
        host.publish("First note", new ArrayList<PublishShareItem>());
        PublishHost.waitFor(() -> host.articleTitles().contains("First note"));
        PublishHost.waitFor(() -> host.checkTask() == PublishService.NO_TASK);
        host.publish("Second note", new ArrayList<PublishShareItem>());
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
        host.publish("Third note", new ArrayList<PublishShareItem>());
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
