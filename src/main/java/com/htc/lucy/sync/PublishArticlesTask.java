/*
 * Publishes articles and then the note index in the background for the sync adapter, and reports
 * the outcome with one ACTION_PUBLISH_SYNC_DONE broadcast, which the adapter's receiver counts as
 * a finished job. The publisher pair depends on the storage mode: HTC share and index publishers
 * built from the HTC account name and a blog token, or Google Drive publishers built from the Lucy
 * account name. On a PublishUploadException below the retry limit it refreshes the token where
 * there is one and has the adapter start a fresh task with the next attempt number. That new task
 * then sends the broadcast instead of this one, so the adapter's pending count stays at one for
 * the whole chain.
 */
package com.htc.lucy.sync;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.htc.lucy.account.LucyAccounts;
import com.htc.lucy.blog.BlogAccountHelper;
import com.htc.lucy.publisher.BlogService;
import com.htc.lucy.publisher.GoogleDriveArticleIndexer;
import com.htc.lucy.publisher.GoogleDrivePublisher;
import com.htc.lucy.publisher.HtcSharePublisher;
import com.htc.lucy.publisher.IndexPublisher;
import com.htc.lucy.publisher.PublishCancelledException;
import com.htc.lucy.publisher.PublishException;
import com.htc.lucy.publisher.PublishEnvironment;
import com.htc.lucy.publisher.PublishUploadException;
import com.htc.lucy.publisher.SiteDeployer;
import com.htc.lucy.publisher.SiteDeployResult;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.NoteUtils;

import org.json.JSONException;

class PublishArticlesTask extends AsyncTask<Context, Void, Void> {
    final LucySyncAdapter adapter;
    final Context context;
    /**
     * Attempt number this task was started with; attempt starts equal to it and is incremented
     * when a follow-up task is started.
     */
    final int retryCount;
    SiteDeployer articlePublisher = null;
    BlogService notePublisher = null;
    PublishEnvironment publishMode;

    /**
     * Set once a follow-up task has been started; it suppresses this task's done broadcast.
     */
    boolean tokenRetried = false;
    int attempt;

    PublishArticlesTask(LucySyncAdapter adapter, Context context, int retryCount) {
        this.adapter = adapter;
        this.context = context;
        this.retryCount = retryCount;
        // Enum.valueOf throws IllegalArgumentException if the stored upload option is not the
        // exact name of a PublishEnvironment constant.
        this.publishMode = PublishEnvironment.valueOf(LucyPreferences.getUploadOption(context));
        this.attempt = retryCount;
    }

    @Override
    protected Void doInBackground(Context[] params) {
        Thread.currentThread().setName("SyncPublishArticlesTask");
        Context context = params[0];
        // Without GET_ACCOUNTS the task reports state 3 and stops, so the adapter still receives a
        // done broadcast for this job.
        if (!NoteUtils.hasPermissions(context, new String[]{Manifest.permission.GET_ACCOUNTS})) {
            Intent intent = new Intent("com.htc.lucy.ACTION_PUBLISH_SYNC_DONE");
            intent.putExtra("KEY_PUBLISH_SYNC_STATE",
                    3);
            context.sendBroadcast(intent);
            return null;
        }

        BlogAccountHelper blogSyncer = null;
        String blogToken = null;
        String accountName = null;
        if (!LucyPreferences.isUseGDrive(context)) {
            accountName = LucyAccounts.getHtcAccountName(context);
            blogSyncer = new BlogAccountHelper(context);
            blogToken = blogSyncer.getToken(false, blogToken);
            // Both publishers are built only when the account name and the token are non-empty;
            // otherwise they stay null.
            if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(blogToken)) {
                if (AppConfig.debugMode) Log.v("LucySyncCloud", "Perform china publsh note sync!!");
                articlePublisher = new HtcSharePublisher(context, accountName, blogToken);
                notePublisher = new IndexPublisher(context, accountName, blogToken);
            }
        } else {
            accountName = LucyAccounts.getLucyAccountName(context);
            if (!TextUtils.isEmpty(accountName)) {
                if (AppConfig.debugMode) Log.v("LucySyncCloud", "Perform google publsh note sync!!");
                articlePublisher = new GoogleDrivePublisher(context, accountName);
                notePublisher = new GoogleDriveArticleIndexer(context, accountName);
            }
        }

        // without a publisher the call below fails and is reported as state 0
        int syncState = 0;
        try {
            // Returning here still runs the finally block, so a task cancelled before deploying
            // still broadcasts state 0.
            if (isCancelled())
                return null;
            articlePublisher.setEnvironment(publishMode);
            SiteDeployResult deployResult = articlePublisher.deploy(true, false);
            // The index step runs only with a deploy result, and state 1 is set only after
            // fetchPosts returns without throwing.
            if (notePublisher != null && deployResult != null) {
                if (isCancelled())
                    return null;
                notePublisher.setEnvironment(publishMode);
                // The index publisher receives the deploy result's index database path through
                // setToken.
                notePublisher.setToken(deployResult.indexDbPath);
                notePublisher.fetchPosts(false);
                syncState = 1;
            }
        } catch (UserRecoverableAuthIOException e) {
            e.printStackTrace();
        } catch (PublishCancelledException ex) {
            // State 2 marks a publish cancelled inside the publisher; every other exception
            // reports the initial 0 unless a retry is started.
            syncState = 2;
            ex.printStackTrace();
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (PublishException ex) {
            ex.printStackTrace();
        } catch (PublishUploadException ex) {
            Log.e("LucySyncCloud", "catch TokenExpireException, Count:" + attempt);
            ex.printStackTrace();
            // Example: attempts 0, 1 and 2 each start a follow-up task with 1, 2 and 3; a failure
            // on attempt 3 fails this check, so that task broadcasts state 0.
            if (attempt < LucySyncAdapter.maxRetries) {
                // In Google Drive mode blogSyncer is null, so the retry goes ahead without
                // refreshing a token.
                if (blogSyncer != null)
                    blogSyncer.getToken(true, blogToken);
                tokenRetried = true;
                adapter.startPublishTask(this.context, ++attempt);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // a retried task reports the result itself
            if (!tokenRetried) {
                Intent intent = new Intent("com.htc.lucy.ACTION_PUBLISH_SYNC_DONE");
                intent.putExtra("KEY_PUBLISH_SYNC_STATE", syncState);
                context.sendBroadcast(intent);
            }
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls onCancelled on the main thread after doInBackground returns; the index
        // publisher is reset there if one was built.
        if (notePublisher != null) {
            notePublisher.reset();
        }
        super.onCancelled();
    }

}
