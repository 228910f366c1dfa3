/*
 * Result of a site deploy: the site id, name, index database path and public link.
 */
package com.htc.lucy.publisher;

public class SiteDeployResult {
    public String siteId;
    public String siteName;
    public String indexDbPath;
    public String siteLink;
}
