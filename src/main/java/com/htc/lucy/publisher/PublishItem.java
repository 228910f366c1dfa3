/*
 * Copies a PublishItem2's path, name, type, parent, priority and payload, then adds the owning
 * publisher and the server response set after upload.
 */
package com.htc.lucy.publisher;

import org.json.JSONObject;

//just a wrapper
class PublishItem extends PublishItem2
{
  final ItemPublisher owner;
  JSONObject response = null;

  public PublishItem(ItemPublisher owner, PublishItem2 item)
  {
    super(item.sourcePath, item.name, item.mimeType, item.parentId);
    this.owner = owner;
    this.priority = item.priority;
    this.payload = item.payload;
  }
}
