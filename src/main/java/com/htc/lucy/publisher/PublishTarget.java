/*
 * Destination folder of a publish: its remote id, name and URL, filled in as the task proceeds.
 */
package com.htc.lucy.publisher;

public class PublishTarget {
    public String folderId;
    public String folderName;
    public String folderUrl;
}
