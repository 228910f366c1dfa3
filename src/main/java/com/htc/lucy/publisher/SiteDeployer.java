package com.htc.lucy.publisher;

/**
 * Deploys a whole site and reports through SiteDeployCallback.
 */
public interface SiteDeployer {
    void setEnvironment(ServerEnvironment env);

    void deploySite(String siteName, String siteId, String indexDbPath,
                    SiteDeployCallback callback);

    SiteDeployResult deploy(boolean createZipOnly, boolean override);

    void cancel();
}
