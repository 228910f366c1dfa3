/*
 * A TaggedTask built from a key and a name whose handle ignores its data.
 */
package com.htc.lucy.publisher;

import com.htc.lucy.sync.TaggedTask;

final class NamedSyncItem extends TaggedTask {
  NamedSyncItem(String key, String name) {
    super(key, name);
  }

  @Override
  public void handle(Object data) {}
}
