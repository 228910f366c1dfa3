/*
 * Mutable record of a remote file's title, MIME type, size, modified time, etag and parent id and
 * name. setEtag and setParent return this, so calls can be chained after a constructor.
 */
package com.htc.lucy.sync.cloud;

public class FileEntry {
	public String title;
	public String mimeType;
	public String parentId;
	public String parentName;
	public long size;
	public long modifiedTime;
	public String etag;
	public FileEntry(String n, String m) {
		title = n;
		mimeType = m;
	}
	public FileEntry(String n, String m, long s, long mt) {
		title = n;
		mimeType = m;
		size = s;
		modifiedTime = mt;
	}
	public FileEntry setEtag(String e) {
		etag = e;
		return this;
	}
	public FileEntry setParent(String p, String n) {
		parentId = p;
		parentName = n;
		return this;
	}
}
