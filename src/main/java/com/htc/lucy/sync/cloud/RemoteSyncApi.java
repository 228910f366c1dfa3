/*
 * Contract for a remote store used in syncing, built on PathResolver. It covers authentication and
 * token retrieval, checking availability, and listing, fetching, creating, updating, checking and
 * removing entries by id. It also covers metadata maps and change-id tracking. Only authenticate,
 * isAvailable, getAuthToken and removeEntry declare checked exceptions, so the other methods can
 * fail only with unchecked ones.
 */
package com.htc.lucy.sync.cloud;

import android.content.Context;

import com.htc.lucy.sync.PathResolver;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface RemoteSyncApi extends PathResolver {
	public long getLargestChangeId2(long prevId);
	public FileEntry createEntry(FileModel child);
	public String getAccountName();
	public FileEntry updateEntry(FileModel f, String parentId, Map<String, String> attributes);
	public FileEntry fetchEntry(String pid, boolean isRecursive);
	public void authenticate(String json) throws AuthException, TokenException, StorageException;
	public boolean isAvailable(Context context) throws TokenException;
	public String getAuthToken() throws AuthException, TokenException, IOException;
	public List<FileEntry> listEntries(String query, String extra);
	public Map<String, String> getMetadata(String id);
	public void reset();
	public boolean removeEntry(String id) throws AuthException, TokenException;
	public boolean exists(String id);
}
