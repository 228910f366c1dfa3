/*
 * Stores, clones, reads and deletes note rows in a SQLite database, mostly through the handle
 * given to the constructor; the resource helpers use the handle they are passed. create and
 * cloneNote insert rows into "notes", and cloneNote also copies the note folder and its
 * "resources" rows. The getters wrap LucyDBItemNavigator and cast its Object result. The delete
 * methods gather the affected note ids and parents, copy each note_base_dir into "trashcan",
 * delete the rows inside a transaction, and then call NoteNavigator.deleteNoteFolders once the
 * transaction has ended.
 */
package com.htc.lucy.sync.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.text.TextUtils;

import com.htc.lucy.datamodel.NoteNavigator;
import com.htc.lucy.datamodel.Note;
import com.htc.lucy.datamodel.Resource;
import com.htc.lucy.datamodel.ResourceManager;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.NoteUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NoteController implements ILucyDBController {
    private static final int TYPE = 1;
	private WeakReference<Context> mCtxt;
	/**
	 * Shared by every instance method that does not take its own database; closeDB closes it but
	 * leaves the field set.
	 */
	private SQLiteDatabase mDB = null;
	
	public NoteController(Context ctxt, SQLiteDatabase db) {
		mCtxt = new WeakReference<Context>(ctxt);
		mDB = db;
	}
	
	public NoteController(SQLiteDatabase db) {
		mDB = db;
	}
	
	public void closeDB() {
		if(mDB != null)
			mDB.close();
	}
	
	/**
	 * With active false, only a default Note's values are inserted. With active true, the note
	 * first gets a fresh import folder, both times set to now and status 5, and it returns null if
	 * no folder path could be made. It also returns null if the insert yields -1 or the storage is
	 * full; otherwise the new row id becomes the note id.
	 */
	public Note create(boolean active) {
		Note r = new Note();
		if (active) {
	    	long now = System.currentTimeMillis();
	    	String createTime = String.valueOf(now);
	    	String basePath = ResourceManager.createImportNotePath();
	    	if(TextUtils.isEmpty(basePath)) {
	    		return null;
	    	}
	    	r.setBaseDir(basePath);
	    	r.setCreateTime(createTime);
	    	r.setModifiedTime(createTime);
	    	r.setStatus(5);
		} 
		
		// Built after the setters above, so the inserted row carries the base dir, times and
		// status just set.
		ContentValues cv = r.prepareCloudCommonData();
		
		try {
			// SQLiteDatabase.insert returns -1 on error; then no note is returned.
			long rowIndex = mDB.insert("notes", "", cv);
			if (rowIndex == -1) {
				Logger2.logError("LucySync", "Insert note fail, create note fail");
				return null;
			}
			r.setId((int) rowIndex);
			Logger2.logInfo("LucySync", "New note created:" + rowIndex);
		} catch (SQLiteFullException e) {
			Logger2.logError("LucySync", "FATAL:Storage full, sqlite full, create note fail");
			return null;
		}
		
		return r;
	}
	
	/**
	 * Clone a note, its folder and its resources under the given parent.
	 * 
	 * @return id of the new note, or -1 on failure
	 */
	public long cloneNote(Note original, int newParent) {
		
		
		// Rejects a null or unsaved original (id 0 or less) and a negative parent before touching
		// disk or database.
		if(original == null || original.getId() <= 0 || newParent < 0) {
			return -1;
		}
		if(mDB == null) {
			return -1;
		}
		
		String baseDir = original.getBaseDir();
		String basePath = ResourceManager.createImportNotePath();
    	if(TextUtils.isEmpty(basePath)) {
    		Logger2.logError("LucySync", "Create clone note base_dir fail, note id: " + original.getId());
    		return -1;
    	}
    	try {
			// The whole original folder is copied into the new folder before any database work, so
			// a failed copy returns -1 with no rows written.
			NoteUtils.copyFileOrDirectory(new File(baseDir), new File(basePath));
		} catch (IOException e) {
			e.printStackTrace();
			Logger2.logError("LucySync", "Clone note folder fail, note id: " + original.getId());
			return -1;
		}
    	
    	Note cloneR = new Note();
    	cloneR.setBaseDir(basePath);
    	cloneR.setCalendarEvent(original.getCalendarEvent());
    	cloneR.setCreateTime(original.getCreateTime());
    	cloneR.setDrawingPath(original.getDrawingPath());
    	cloneR.setLastCursorPosition(original.getLastCursorPosition());
    	cloneR.setModifiedTime(original.getModifiedTime());
    	cloneR.setParentId(newParent);
    	if(!TextUtils.isEmpty(original.getExtra())) {
    		// Paths are rewritten by plain text replacement of the old base dir; e.g.
    		// "/s/LucyNotes/a/c.html" with baseDir "/s/LucyNotes/a" and basePath "/s/LucyNotes/b"
    		// becomes "/s/LucyNotes/b/c.html".
    		cloneR.setExtra(original.getExtra().replace(baseDir, basePath));
    	}
    	// Id, guid and etag are not copied from the original; the clone gets its id from the
    	// insert below.
    	cloneR.setStatus(1);
    	cloneR.setSynchronized(true);
    	cloneR.setTemplate(original.getTemplate());
    	if(!TextUtils.isEmpty(original.getContentPath())) {
    		cloneR.setContentPath(original.getContentPath().replace(baseDir, basePath));
    	}
    	cloneR.setTitle(original.getTitle());
    	cloneR.setType(1);
    	ContentValues cv = cloneR.prepareCommonData();
		
		long noteIndex = 0;
		
		try {
			// One transaction covers the note insert, the resource inserts, the seq_order update
			// and the note count refresh. A SQLiteFullException returns -1 and rolls back, because
			// setTransactionSuccessful is then never reached.
			mDB.beginTransaction();
			noteIndex = mDB.insert("notes", "", cv);
			Logger2.logInfo("LucySync", "New note created:" + noteIndex);
			// insert returns -1 on failure; that case falls to the else branch, which sets -1 and
			// skips copying resources.
			if(noteIndex > 0) {
				cloneR.setId((int) noteIndex);
				// Clone res for note
				StringBuffer queryResst = new StringBuffer();
				String[] param;
			    param = new String[] {
			    		String.valueOf(original.getId()), 
			        String.valueOf(3)
			    };
			    // Takes every resource of the original note except those with status 3.
			    queryResst.append("select * from resources where note_id =? and status <> ? ");
			    Cursor c = null;
				try {
					c = mDB.rawQuery(queryResst.toString(), param);
					if (c != null && c.moveToFirst()) {
						ContentValues resValues;
						do {
							
							c.getColumnIndex("id");
							int pathColIdx = c.getColumnIndex("path");
							int storageTypeColIdx = c.getColumnIndex("storage_type");
							int mimeColIdx = c.getColumnIndex("mime_type");
							int hashColIdx = c.getColumnIndex("hash");
							int typeColIdx = c.getColumnIndex("type");
							int revColIdx = c.getColumnIndex("revision");
							
							{
								resValues = new ContentValues(9);
								String path = c.getString(pathColIdx);
								int storageType = c.getInt(storageTypeColIdx);
								String mime = c.getString(mimeColIdx);
								String hash = c.getString(hashColIdx);
								int type = c.getInt(typeColIdx);
								int rev = c.getInt(revColIdx);
								// Copied resources start with status 1 and keep the storage type,
								// mime type, hash, type and revision; guid and etag are not
								// carried over.
								int stat = 1;
								
								resValues.put("note_id", noteIndex);
								if(!TextUtils.isEmpty(path)) {
									// The new path is the part of basePath from "LucyNotes"
									// onward, so basePath must contain that text. Resources of
									// type other than 1 go under a "resource" subfolder, and the
									// old file name is kept. E.g. basePath "/s/LucyNotes/n2" and
									// path "LucyNotes/n1/resource/a.jpg" of type 2 give
									// "LucyNotes/n2/resource/a.jpg".
									StringBuffer resourcePathBuffer = new StringBuffer(basePath.substring(basePath.indexOf("LucyNotes")));
									if(1 != type) {
										resourcePathBuffer.append(File.separator + "resource");
									}
					        		resourcePathBuffer.append(
									        String.format("%s%s", File.separator, path.substring(path.lastIndexOf(File.separator) + 1)));
									resValues.put("path", resourcePathBuffer.toString());
								}
								
								resValues.put("storage_type", storageType);
								if(!TextUtils.isEmpty(mime)) {
									resValues.put("mime_type", mime);
								}
								if(!TextUtils.isEmpty(hash)) {
									resValues.put("hash", hash);
								}
								resValues.put("type", type);
								resValues.put("revision", rev);
								resValues.put("status", stat);
								mDB.insert("resources", "", resValues);
							}
						} while (c.moveToNext());
					}
				} finally {
					if (c != null) {
    	                if(!c.isClosed()) {
    	                	c.close();
    	                }
					}
				}
				param = new String[] {
						String.valueOf(newParent), 
						String.valueOf(noteIndex) };
				// Places the clone last among its siblings: the highest seq_order under newParent
				// plus one, or 1 when none has a value; e.g. a sibling maximum of 4 gives 5.
				mDB.execSQL("update notes set seq_order = (select ifnull(max(seq_order),0)+1 from notes where parent = ?) where id = ?", param);
				// Refreshes the parent's stored note count now that it holds one more note.
				NoteNavigator.updateNoteCount(newParent, mDB);
			} else {
				noteIndex = -1;
			}
			mDB.setTransactionSuccessful();
		} catch (SQLiteFullException e) {
			Logger2.logError("LucySync", "FATAL:Storage full, sqlite full, create note fail");
			noteIndex = -1;
		} finally {
			try {
				mDB.endTransaction();
			} catch (IllegalStateException e) {
				Logger2.logError("LucySync", e.getMessage());
			}
		}
		
		return noteIndex;
	}
	
	/**
	 * Each getter passes item type 1, the type notes are stored with here, and casts the
	 * navigator's Object result; a null result comes back as null.
	 */
	public List<Note> getAllNote() {
		Object r = LucyDBItemNavigator.getAll(mDB, 1);
		if(null != r) {
			return (List<Note>) r;
		}
		return null;
	}
	
	public Note getNoteById(int id) {
		if(id > 0) {
			Object r = LucyDBItemNavigator.getById(mDB, id, 1);
			if(null != r) {
				return (Note)r;
			}
		}
		return null;
	}
	
	/**
	 * A limit of zero or less returns null without querying.
	 */
	public List<Note> getNoteListByLimitCount(int startIndex, int limitCount) {
		if(limitCount > 0) {
			Object r = LucyDBItemNavigator.getListByLimitCount(mDB, startIndex, limitCount, 1);
			if(null != r) {
				return (List<Note>)r;
			}
		}
		return null;
	}
	
	public List<Note> getNoteListByNBID(int notebookId) {		
		if(notebookId > 0) {
			Object r = LucyDBItemNavigator.getListByNBID(mDB, notebookId, 1);
			if(null != r) {
				return (List<Note>)r;
			}
		}
		return null;
	}
	
	/**
	 * An empty or null guid returns null without querying.
	 */
	public Note getNoteByGuid(String guid) {
		if(!TextUtils.isEmpty(guid)) {
			Object r = LucyDBItemNavigator.getItemByGuid(mDB, guid, 1);
			if(null != r) {
				return (Note)r;
			}
		} 
		return null;
	}
	
	public List<Note> getNoteListByGuidType(int guidType) {
		Object r = LucyDBItemNavigator.getListByGuidType(mDB, guidType, 1);
		if(null != r) {
			return (List<Note>)r;
		}
		return null;
	}
	
	public Note getNoteByETag(String eTag) {
		if(!TextUtils.isEmpty(eTag)) {
			Object r = LucyDBItemNavigator.getItemByETag(mDB, eTag, 1);
			if(null != r) {
				return (Note)r;
			}
		} 
		return null;
	}
	
	/**
	 * Only statuses 0 to 6 are queried; any other value returns null.
	 */
	public List<Note> getNoteListByStaus(int status) {
		if(status >= 0 
				&& status <= 6) {
			Object r = LucyDBItemNavigator.getListByStaus(mDB, status, 1);
			if(null != r) {
				return (List<Note>)r;
			}
		} 
		return null;
	}
	
	public List<Note> getModifiedNoteList() {
		Object r = LucyDBItemNavigator.getListByModifiedStaus(mDB, 1);
		if(null != r) {
			return (List<Note>)r;
		}
		return null;
	}
	
	public List<Note> getBackupNoteList() {
		Object r = LucyDBItemNavigator.getBackupList(mDB, 1);
		if(null != r) {
			return (List<Note>)r;
		}
		return null;
	}
	
	/**
	 * The hash is replaced by the file's MD5 only when one can be computed. A resource with a
	 * positive id updates its row; otherwise it is inserted and takes the new row id, which is -1
	 * if the insert fails. Writes go to the db argument, not mDB.
	 */
	public Resource setThumbnailResIntoDB(SQLiteDatabase db, Resource resource) {
		if(resource != null) {
			String md5Value = NoteUtils.getFileMd5(resource.getPath());
			if(!TextUtils.isEmpty(md5Value)){
				resource.setHash(md5Value);
            }
			ContentValues cv = resource.toCloudValues();
			if (resource.getId() > 0) {
				db.update("resources",
						cv,
						"id=?",
						new String[] {String.valueOf(resource.getId())});
			} else {
				resource.setId(db.insert("resources",null,cv));
			}
		}
		return resource;
	}
	
	public Resource getThumbnailResByNoteId(SQLiteDatabase db, int noteId) {
		// Asks only for type-1 resources that are not deleted. The list is either null or holds at
		// least one entry, so get(0) returns the first row found.
		List<Resource> resourceList = getResourcesByNoteId(db, noteId, 1,false);
		if (null != resourceList) return resourceList.get(0);
		return null;
		
	}
	
	/**
	 * A resType of -1 turns off the type filter, so every resource type is returned.
	 */
	public static List<Resource> getResourcesByNoteId(SQLiteDatabase db, int noteId,boolean isIncludedeleted) {
		return getResourcesByNoteId(db, noteId, -1, isIncludedeleted);
	}
	
	/**
	 * Returns null when db is null, noteId is not positive, or no row matches. Otherwise each
	 * row's Uri joins the note_base_dir text before its last "LucyNotes" with the resource path
	 * from its first "LucyNotes". E.g. base "/s/LucyNotes/n2" and path
	 * "LucyNotes/n2/resource/a.jpg" give "/s/LucyNotes/n2/resource/a.jpg".
	 */
	private static List<Resource> getResourcesByNoteId(SQLiteDatabase db, int noteId, int resType,boolean isIncludedeleted) {
		List<Resource> resList = null;
		if(null == db || noteId <= 0) {
			return resList;
		}
		
		StringBuffer sbQueryRes = new StringBuffer();
		String[] param;
		List<String> params = new ArrayList<String>();
		// Filters accumulate in step with the params list, so placeholder order matches argument
		// order: note id, then status 3 if deleted rows are excluded, then the type.
		sbQueryRes.append("select resources.*, notes.note_base_dir from notes left join resources on resources.note_id = notes.id where note_id =?");
		params.add(String.valueOf(noteId));
		if (!isIncludedeleted) {
		    sbQueryRes.append(" and resources.status <> ? ");
		    params.add(String.valueOf(3));
		}
		if (resType >= 0) {
		    sbQueryRes.append(" and resources.type = ? ");
		    params.add(String.valueOf(resType));
		}
		param = params.toArray(new String[params.size()]);
		
		Cursor c = db.rawQuery(sbQueryRes.toString(), param);
		if (c != null) {
			try {
			if (c.moveToFirst()) {
				int resIdColIdx, resHashColIdx, resDirColIdx,
				resMimeColIdx, resRevColIdx, resGuidColIdx,
				resETagColIdx, resStatusColIdx, resTypeColIdx, resStorageTypeColIdx, resNoteBaseDirIdx;
				Uri resUri = null;
				resList = new ArrayList<Resource>();
				do {
					resIdColIdx = c.getColumnIndex("id");
					resGuidColIdx = c.getColumnIndex("guid");
					resETagColIdx = c.getColumnIndex("etag");
					resDirColIdx = c.getColumnIndex("path");
					resStorageTypeColIdx = c.getColumnIndex("storage_type");
					resMimeColIdx = c.getColumnIndex("mime_type");
					resHashColIdx = c.getColumnIndex("hash");
					resTypeColIdx = c.getColumnIndex("type");
					resRevColIdx = c.getColumnIndex("revision");
					resStatusColIdx = c.getColumnIndex("status");
					c.getColumnIndex("file_size");
					resNoteBaseDirIdx = c.getColumnIndex("note_base_dir");
					
					// This is the storage_type column; it is passed as the storage type argument
					// of Resource, while the resource's own type comes from the "type" column.
					int type = c.getInt(resStorageTypeColIdx);
					String baseDir = c.getString(resNoteBaseDirIdx);
					String relativePath = c.getString(resDirColIdx);
					
					int baseIdx = baseDir.lastIndexOf("LucyNotes");
					// The base prefix is kept only when "LucyNotes" occurs after the first
					// character of note_base_dir.
					if(baseIdx > 0) {
						baseDir = baseDir.substring(0, baseIdx);
					} else {
						baseDir = null;
						Logger2.logError("Lucy", "getResourcesByNoteId, baseIdx <= 0");
					}
					int resIdx = relativePath == null ? -1 : relativePath.indexOf("LucyNotes");
					if(resIdx >= 0) {
						relativePath = relativePath.substring(resIdx, relativePath.length());
					} else {
						relativePath = null;
						Logger2.logError("Lucy", "getResourcesByNoteId, resIdx < 0");
					}
					resUri = Uri.parse(baseDir + relativePath);
					
					resList.add(new Resource(
							c.getInt(resIdColIdx),
							c.getString(resGuidColIdx),
							noteId,
							resUri,
							null,
							c.getString(resETagColIdx),
							c.getString(resMimeColIdx),
							c.getInt(resTypeColIdx),
							c.getInt(resStatusColIdx),
							c.getInt(resRevColIdx),
                                            type,
							c.getString(resHashColIdx)));
				} while (c.moveToNext());
			}
			} finally {
				c.close();
			}
		}
		return resList;
	}
	
	@Override
	public LucyOPResult delelteItems(List<SyncItem> itemList) {
		
		if(itemList == null || itemList.size() == 0) {
			Logger2.logWarn("LucySync", "nothing to delete");
			return null;
		} else {
			List<String> guidList = new ArrayList<String>();
			for (SyncItem i : itemList) {
				guidList.add(i.getGUID());
			}
			return delelteItems(guidList, false);
		}
	}
	

	@Override
	public LucyOPResult delelteItemsByExclude(List<SyncItem> itemList) {
		if(itemList == null) {
			Logger2.logWarn("LucySync", "nothing to delete");
			return null;
		} else {
			List<String> guidList = new ArrayList<String>();
			for (SyncItem i : itemList) {
				guidList.add(i.getGUID());
			}
			return delelteItems(guidList, true);
		}
	}

	/**
	 * Same as the SyncItem variant, but takes the guids directly.
	 */
	public LucyOPResult delelteItemsByGuidList(List<String> guidList) {
		if(guidList == null || guidList.size() == 0) {
			Logger2.logWarn("LucySync", "nothing to delete");
			return null;
		} else {
			return delelteItems(guidList, false);
		}
	}
	
	/**
	 * Same as the SyncItem exclusive variant; an empty list deletes all cloud notes.
	 */
	public LucyOPResult delelteItemsByExclusiveGuidList(List<String> guidList) {
		if(guidList == null) {
			Logger2.logWarn("LucySync", "nothing to delete");
			return null;
		} else {
			return delelteItems(guidList, true);
		}
	}
	
	/**
	 * Moves all unsynced notes to parent 0 and clears their etag, guid and status.
	 * @return number of updated notes
	 */
	public int moveAllUnSyncNotes() {
		// Matches notes of type 1 with status 1, 2 or 4. Each one moves to parent 0, has its etag
		// and guid cleared and gets status 1; the return value is the number of rows updated.
		ContentValues cv = new ContentValues();
		cv.put("parent", 0);
		cv.put("etag", "");
    	cv.put("guid", "");
    	cv.put("status", 1);
		
    	int count = mDB.update(
    			"notes", 
    			cv, 
    			"type = ? and status in (?,?,?)",
    			new String[] {
    					String.valueOf(1), 
    					String.valueOf(1),
    					String.valueOf(2),
    					String.valueOf(4)
    			});
    	Logger2.logDebug("LucySync", "Move unsync notes done, count: " + count);
		
		return count;
	}
	
	/**
	 * A cloud note here is a type-1 note with a non-empty guid. Only those under parent 0 are
	 * collected, copied to trashcan and deleted, in that order. Note counts are not recomputed
	 * here. Any exception is logged and rolls back, and the result is then null.
	 */
	public LucyOPResult deleteAllCloudNotesInRoot() {
		int deleteCount = 0;
		LucyOPResult result = null;
		
		try {
			mDB.beginTransaction();
			
			// Get all note id, notebook <ROOT> as parent
			Cursor cursor = mDB.query(
					"notes", 
					new String[] {"id"}, 
					"parent = 0 and type = 1 and not (guid ='' or guid isNull)",
					null, 
					null, 
					null, 
					null);

			List<Integer> noteList = null;
			List<Integer> parentList = null;
			
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					noteList = new ArrayList<Integer>();
					parentList = new ArrayList<Integer>();
					// Root parent is always '0'
					parentList.add(0);
					do {
						int noteId = cursor.getInt(0);
						noteList.add(noteId);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}

			// Must run before the delete below, because it selects note_base_dir from the same
			// rows that the delete removes.
			mDB.execSQL("insert into trashcan select note_base_dir from notes where parent = 0 and type = 1 and not (guid ='' or guid isNull)");
			
			// Do delete
			deleteCount = mDB.delete(
					"notes", 
					"parent = 0 and type = 1 and not (guid ='' or guid isNull)",
					null);
			
			Logger2.logInfo("LucySync", "Delete all:" + String.valueOf(deleteCount));
			
			if(deleteCount > 0) {
				if(noteList != null && parentList != null) {
					List<Object> itemList = new ArrayList<Object>(2);
					List<Integer> typeList  = new ArrayList<Integer>(2);
					itemList.add(noteList);
					itemList.add(parentList);
					typeList.add(LucyOPResult.RESULT_TYPE_INTLIST);
					typeList.add(LucyOPResult.RESULT_TYPE_INTLIST);
					result = new LucyOPResult(1, itemList, typeList);
				}
			}
			
			mDB.setTransactionSuccessful();	
		} catch (Exception e) {
			Logger2.logError("LucySync", e.getMessage());
		} finally {
			try {
				mDB.endTransaction();
			} catch (IllegalStateException e) {
				Logger2.logError("LucySync", e.getMessage());
			}
		}
		if(deleteCount > 0) {
			// Runs only after endTransaction, so it sees the trashcan rows written above once they
			// are committed.
			NoteNavigator.deleteNoteFolders(mDB);
		}
		return result;
	}
	
	/**
	 * Same steps as deleteAllCloudNotesInRoot, but for cloud notes under every parent. The parents
	 * are kept as a list without duplicates, and the counts of all type-2 display_items are
	 * recomputed.
	 */
	public LucyOPResult deleteAllCloudNotes() {
		int deleteCount = 0;
		LucyOPResult result = null;
		
		try {
			mDB.beginTransaction();
			
			// Get all cloud note ids and their parents
			Cursor cursor = mDB.query(
					"notes", 
					new String[] {"id", "parent"}, 
					"type = 1 and not (guid ='' or guid isNull)",
					null, 
					null, 
					null, 
					null);

			List<Integer> noteList = null;
			List<Integer> parentList = null;
			
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					noteList = new ArrayList<Integer>();
					parentList = new ArrayList<Integer>();
					do {
						int noteId = cursor.getInt(0);
						noteList.add(noteId);
						int parentId = cursor.getInt(1);
						if (!parentList.contains(parentId)) {
							parentList.add(parentId);
						}
						
					} while (cursor.moveToNext());
				}
				cursor.close();
			}

			mDB.execSQL("insert into trashcan select note_base_dir from notes where type = 1 and not (guid ='' or guid isNull)");
			
			// Do delete
			deleteCount = mDB.delete(
					"notes", 
					"type = 1 and not (guid ='' or guid isNull)",
					null);
			
			Logger2.logInfo("LucySync", "Delete all:" + String.valueOf(deleteCount));
			
			if(deleteCount > 0) {
				// Each type-2 display item's number becomes the count of type-1 notes under it
				// whose status is not 3.
				mDB.execSQL("update display_items set number= (select count(*) from notes where type = 1 and parent = display_items.id and status <> 3) where type=2 ;"); 

				if(noteList != null && parentList != null) {
					List<Object> itemList = new ArrayList<Object>(2);
					List<Integer> typeList  = new ArrayList<Integer>(2);
					itemList.add(noteList);
					itemList.add(parentList);
					typeList.add(LucyOPResult.RESULT_TYPE_INTLIST);
					typeList.add(LucyOPResult.RESULT_TYPE_INTLIST);
					result = new LucyOPResult(1, itemList, typeList);
				}
			}
			
			mDB.setTransactionSuccessful();	
		} catch (Exception e) {
			Logger2.logError("LucySync", e.getMessage());
		} finally {
			try {
				mDB.endTransaction();
			} catch (IllegalStateException e) {
				Logger2.logError("LucySync", e.getMessage());
			}
		}
		
		if(deleteCount > 0) {
			NoteNavigator.deleteNoteFolders(mDB);
		}
		return result;
	}
	
	/**
	 * A null list, or an empty list when not exclusive, returns null. An empty exclusive list
	 * deletes all cloud notes. Otherwise, exclusive mode deletes the cloud notes whose guid is not
	 * listed, and normal mode deletes the type-1 notes whose guid is listed.
	 */
	private LucyOPResult delelteItems(List<String> guidList, boolean isExclusive) {
        
        if(guidList == null || (guidList.size() == 0 && !isExclusive)) {
            Logger2.logWarn("LucySync", "nothing to delete");
            return null;
        } else if(guidList.size() == 0 && isExclusive) {
            return deleteAllCloudNotes();
        } else {
        	int length = guidList.size();
        	
			StringBuilder sb = new StringBuilder();
			sb.append("(");

			String pattern = "(";
			List<String> nonEmptyGuids = new ArrayList<String>();
			// Add a "?" placeholder for each non-empty guid
			for (int index = 0; index < length; index++) {
				if (!TextUtils.isEmpty(guidList.get(index))) {
					sb.append("?,");
					nonEmptyGuids.add(guidList.get(index));
				} 
			}
			
			// Replaces the trailing comma with a closing bracket; e.g. guids "a", "", "b" give
			// "(?,?)", with "a" and "b" as the arguments, because empty guids are skipped.
			sb.setCharAt(sb.length() - 1, ')');
			
			pattern = sb.toString();
        	
        	long startTime = System.currentTimeMillis();
            if(AppConfig.traceMode) {
                Logger2.logInfo("LucySync", "delete Note list performance start");
            }
            int deleteCount = 0;
			LucyOPResult result = null;
			try {
			    mDB.beginTransaction();
			    String[] guids= nonEmptyGuids.toArray(new String[nonEmptyGuids.size()]);
			    Logger2.logInfo("LucySync", "delete Note is Exclusive: " + isExclusive + ", GUIDs:" + guids);
			    StringBuffer sbDeleteNB = new StringBuffer();
				if (isExclusive) {
    			    sbDeleteNB.append("type = 1 and not (guid ='' or guid isNull) and guid not in ");
				} else {
    	            sbDeleteNB.append("type = 1 and guid in ");
				}
				sbDeleteNB.append(pattern);
                // The ids and distinct parents are read before deleting, because the rows are gone
                // afterwards.
                Cursor cursor = mDB.query("notes",new String[]{"id","parent"}, sbDeleteNB.toString(), 
                        guids,null, null, null);
                List<Integer> noteList = null;
                List<Integer> parentList = null;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        noteList = new ArrayList<Integer>();
                        parentList = new ArrayList<Integer>();
                        do {
                            int noteId = cursor.getInt(0);
                            noteList.add(noteId);
                            
                            int parentId = cursor.getInt(1);
                            if (!parentList.contains(parentId)) {
                                parentList.add(parentId);
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                StringBuffer sbTrash = new StringBuffer();
                StringBuffer sbDelete = new StringBuffer();
                sbTrash.append("insert into trashcan select note_base_dir from notes where ");
                if (isExclusive) {
                	sbDelete.append(" type = 1 and not (guid ='' or guid isNull) and guid not in ");
                } else {
                	sbDelete.append(" type = 1 and guid in ");
                }
            	sbDelete.append(pattern);
                sbTrash.append(sbDelete).append(" ;");
                // The trashcan copy and the delete use the same where clause and arguments, so
                // they act on the same rows inside the transaction.
                mDB.execSQL(sbTrash.toString(), (Object[]) guids);
			    deleteCount = mDB.delete("notes", sbDelete.toString(), guids);
				Logger2.logInfo("LucySync", String.valueOf(deleteCount)+" rows deleted!");
				if(deleteCount > 0) {
				    if(parentList != null && parentList.size() > 0) {
				        for (Integer item : parentList) {
				          // Recomputes the stored note count of each parent that lost notes.
				          NoteNavigator.updateNoteCount(item, mDB);
				        }
				    }
				    if(noteList != null && parentList != null) {
                        List<Object> itemList = new ArrayList<Object>(2);
                        List<Integer> typeList  = new ArrayList<Integer>(2);
                        itemList.add(noteList);
                        itemList.add(parentList);
                        typeList.add(LucyOPResult.RESULT_TYPE_INTLIST);
                        typeList.add(LucyOPResult.RESULT_TYPE_INTLIST);
                        result = new LucyOPResult(1, itemList, typeList);
                    }
				}
				Logger2.logInfo("LucySync", String.valueOf(deleteCount)+" rows deleted!");
			    mDB.setTransactionSuccessful();
			} catch (Exception e) {
				Logger2.logError("LucySync", e.getMessage());
			} finally {
				try {
					mDB.endTransaction();
			    } catch (IllegalStateException e) {
			        Logger2.logError("LucySync", e.getMessage());
		        }
				if(AppConfig.traceMode) {
				    Logger2.logInfo("LucySync", "delete Note list performance End: "+ (System.currentTimeMillis() - startTime));
				}
			}
			if(deleteCount > 0) {
			    NoteNavigator.deleteNoteFolders(mDB);
			}
			return result;
        }
    }
	
	

}
