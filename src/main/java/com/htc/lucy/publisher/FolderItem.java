/*
 * A publish item with no source path and the folder MIME type, used to create a named folder under
 * a parent.
 */
package com.htc.lucy.publisher;

public class FolderItem extends PublishItem2 {
    public FolderItem(String name, String parentId) {
        super(null, name, "application/folder", parentId);
    }

}
