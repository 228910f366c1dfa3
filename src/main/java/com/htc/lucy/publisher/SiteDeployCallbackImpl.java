/*
 * Feeds site deploy events into the service's publish context. Start turns on deploy weighting,
 * and progress stores the percent and rechecks whether the task is finished. Errors abort the
 * task. A finished deploy records the site id, link and index database path, points the article
 * indexer at that path, then runs the given continuation.
 */
package com.htc.lucy.publisher;

import android.util.Log;

import com.htc.lucy.exporter.ExportException;

class SiteDeployCallbackImpl implements SiteDeployCallback {
    SiteDeployCallbackImpl(PublishService s, Runnable callback) {
        this.service = s;
        this.onFinish = callback;
    }
    final PublishService service;
    final Runnable onFinish;

    @Override
    public void onStart() {
        service.mPublishContext.useDeployWeighting = true;
    }

    @Override
    public void onProgress(int percent) {
        service.mPublishContext.progress = percent;
        service.checkTaskFinish();
    }

    @Override
    public void onError(Exception e) {
        // An ExportException is not printed, but it still aborts the task.
        if (!e.getClass().equals(ExportException.class)) {
            Log.w("PublishService", "SiteDeployer get error ");
            e.printStackTrace();
        }
        service.abortTask(e);
    }

    @Override
    public void onDeployed(SiteDeployResult siteInfo, long transTime, long backoffDelay) {
        Log.i("PublishService", "deploy site finish, \nsite id:" + siteInfo.siteId +
                "\nsite link:" + siteInfo.siteLink +
                "\nindex.db:" + siteInfo.indexDbPath);
        service.mPublishContext.totalTime += transTime;
        service.mPublishContext.waitingTime += backoffDelay;
        service.mPublishContext.blogUrl = siteInfo.siteId;
        service.mPublishContext.siteLink = siteInfo.siteLink;
        service.mPublishContext.indexDbPath = siteInfo.indexDbPath;
        // This is set before onFinish runs, so the continuation sees the indexer already pointed
        // at this site's index database.
        service.mArticleIndexer.setToken(service.mPublishContext.indexDbPath);
        onFinish.run();
    }
}
