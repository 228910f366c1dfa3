/*
 * FileModel fixed to the MIME type "application/folder", with null as the first argument.
 */
package com.htc.lucy.sync.cloud;

public class FolderEntry extends FileModel {
	public FolderEntry(String n, String p) {
		super(null, n, "application/folder", p);
	}
}
