/*
 * Site deployment contract: deploySite reports through a SiteDeployCallback, while deploy runs
 * synchronously and either returns the result or throws; cancel stops a running deploy.
 */
package com.htc.lucy.publisher;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import org.json.JSONException;

public interface SiteDeployer {
    void setEnvironment(PublishEnvironment env);

    void deploySite(String siteName, String siteId, String indexDbPath,
                    SiteDeployCallback callback);

    SiteDeployResult deploy(boolean createZipOnly, boolean override) throws UserRecoverableAuthIOException,
            JSONException, PublishException, PublishCancelledException, PublishFormatException;

    void cancel();
}
