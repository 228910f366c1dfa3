/*
 * Maps a path and a key to a URL string.
 */
package com.htc.lucy.sync;

public interface PathResolver {
  public String resolveUrl(String path, String key);
}
