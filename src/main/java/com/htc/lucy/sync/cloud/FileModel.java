package com.htc.lucy.sync.cloud;

/**
 * A local file to put in the remote store: path (null when the content is given as a string),
 * title, mime type and parent folder id. fileId and etag are set once the file exists remotely;
 * a null fileId means it is to be created.
 */
public class FileModel {
	public String path;
	public String title;
	public String mimeType;
	public String parentId;
	public String fileId;
	public String etag;
	public FileModel(String path, String title, String mimeType, String parentId) {
		this.path = path;
		this.title = title;
		this.mimeType = mimeType;
		this.parentId = parentId;
	}
	public void setMeta(String fileId, String etag) {
		this.fileId = fileId;
		this.etag = etag;
	}
	public void setGuidAndEtag(String guid, String etag) {
		setMeta(guid, etag);
	}
}
