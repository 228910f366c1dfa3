/*
 * Upload unit: a local source path, a display name, a MIME type and a remote parent id, plus an
 * ordering priority and an arbitrary payload for the caller.
 */
package com.htc.lucy.publisher;

public class PublishItem2 implements Comparable {
    public String sourcePath;
    public String parentId;
    public String name;
    public String mimeType;
    public int priority = 0; // low to high
    public Object payload = null;
    public boolean enabled = true;
    public String description = "";
    public String metadata;

    @Override
    public int compareTo(Object another) {
        return comparePriority((PublishItem2)another);
    }

	public PublishItem2(String mSourcePath, String name, String mimeType, String parentId) {
		this.sourcePath = mSourcePath;
        this.parentId = parentId;
        this.name = name;
        this.mimeType = mimeType;
	}

    public int comparePriority(PublishItem2 another) {
        return priority - another.priority;
    }
}
