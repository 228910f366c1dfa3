/*
 * Serializable blog post record shared by the blog service and the publish flow. Text fields
 * default to empty, the update time to the creation time, and labels and properties start empty.
 */
package com.htc.lucy.publisher;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

public class PostEntry implements Serializable {
    public String postId;
    public String title = "";
    public String url;
    public String fileName;
    public String summary;
    public Date updatedAt = new Date();
    public String content = "";
    public int status;
    public HashSet<String> labels = new HashSet<String>();
    public HashMap<String, String> properties = new HashMap<String, String>();
    public boolean published;
    public String folderId;
}
