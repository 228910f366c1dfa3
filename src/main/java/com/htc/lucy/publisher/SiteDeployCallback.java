/*
 * Callbacks for a site deploy: it started, its percent progress, the finished site with transfer
 * and backoff times, or an error.
 */
package com.htc.lucy.publisher;

public interface SiteDeployCallback {
    void onStart();
    void onProgress(int progress);
    void onDeployed(SiteDeployResult result, long transTime, long backoffDelay);
    void onError(Exception e);
}
