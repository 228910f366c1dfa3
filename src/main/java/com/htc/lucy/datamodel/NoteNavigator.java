/*
 * Reads and edits the notes and display_items tables for one notebook id (noteId), plus static
 * helpers that load, delete, recount and announce notes by id. Listing goes through
 * queryItemsFiltered, which builds a filtered, ordered and paged query, and runQuery, which turns
 * each row into a NoteRecord. Moving items collects parallel lists of SQL strings and argument
 * arrays (collectMoves, addMoveStatements, addCountUpdate), runs them in one transaction in
 * executeBatch, then refreshes thumbnails and requests uploads. Deletion either removes rows or
 * marks them with status 3, which the count, list and search queries filter out, depending on
 * whether an account exists. Note-folder cleanup runs on a background thread started under the
 * static lock.
 */
package com.htc.lucy.datamodel;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.htc.lucy.LucyApplication;
import com.htc.lucy.account.LucyAccounts;
import com.htc.lucy.sync.data.NoteController;
import com.htc.lucy.sync.data.NotebookController;
import com.htc.lucy.util.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Navigator for navigating into a notebook to view etc.
 */
public class NoteNavigator {
	
	private static final String TAG = "NavItemNavigator";
	
	/**
	 * Writable handle supplied by forNotebook; every instance method reads and writes through it,
	 * so statements from one navigator share its transactions.
	 */
	SQLiteDatabase db;
	/**
	 * Notebook this navigator works inside: parent for listing, counting, new notes and
	 * reordering. Zero is skipped by updateNoteCount and by createNote's count refresh.
	 */
	int noteId;
	
	/**
	 * Shared by all instances so the check-and-start of the folder-cleaning thread in
	 * deleteNoteFolders happens atomically.
	 */
	static Object lock = new Object();
	
	//Cache for the title of this notebook.
	String title = null; 
	
	//Construction is hidden from external classes ,use factory methods.
	NoteNavigator(int id, SQLiteDatabase db) {
		noteId = id;
		this.db = db;
	}

	/**
	 * The navigator holds the manager's writable database, so reads and writes share one handle.
	 */
	public static NoteNavigator forNotebook(int noteId, LucyDBManager dbMgr) {
		return new NoteNavigator(noteId, dbMgr.getWritableDb());
	}
	
	/**
	 * Caches only a found title; when no row matches, title stays null and the next call queries
	 * again.
	 */
	public String getTitle() {
		if ( title == null ) {
			//Find the title from display_items table.
			String sql = "select title from display_items where type=? and id=?;";
			// Binds display type 2 (notebook rows) and this navigator's id.
			String[] userArgs = {String.valueOf(2), String.valueOf(noteId)};
			final Cursor c = db.rawQuery(sql, userArgs);
			// A null cursor returns without touching the cache.
			if ( c == null ) {
				return null;
			}
			
			if ( c.getCount() > 0 && c.moveToFirst() ) {
				title = c.getString(0);
			}
			c.close();
		}
		
		return title;
	}
	
	public void renameNotebook(String title, int len, int parentId) {
		// The requested name is first made unique among notebooks, and the cached title takes that
		// result even if the update below rolls back.
		this.title = NotebookController.findUniqueNBName(this.db, title);
		// Built as new-item values with status 2; the fields that must survive a rename are
		// removed next.
		final ContentValues cv = newNotebookValues(this.title, parentId, 2);
		// Dropping create_time and thumbnail_path keeps the notebook's original creation time and
		// its current thumbnail.
		cv.remove("create_time");
		cv.remove("thumbnail_path");
		
		try {
			db.beginTransaction();
			String[] userArgs = {String.valueOf(noteId)};
			db.update("notes", cv, "id=?", userArgs);
			String[] args = {
				String.valueOf(parentId),
				String.valueOf(noteId)
			};
			
			// Moves the notebook after every row under parentId: seq_order becomes their maximum
			// plus one, so siblings 3 and 7 give 8. modified_time is epoch milliseconds: seconds
			// '%s' minus the whole-second field '%S' plus fractional seconds '%f', so 1000 - 40 +
			// 40.250 = 1000.25 gives 1000250.
			String sql = "update notes set seq_order = (select max(seq_order)+1 from notes where parent = ?) , modified_time = CAST((strftime('%s', 'now') - strftime('%S', 'now') + strftime('%f', 'now'))*1000 AS INTEGER)  where id = ?";
			db.execSQL(sql, args);
			
			// The sync request goes out before the commit, inside the transaction.
			startNotebookSync(LucyApplication.getAppContext());
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger2.logError(TAG, e.getMessage());
		} finally {
			// endTransaction can throw IllegalStateException; it is logged so the method still
			// returns normally.
			try
			{
			db.endTransaction();
			}
			catch(IllegalStateException ex)
			{
				Logger2.logError(TAG, ex.getMessage());
			}
		}
	}
	
	public int getId() {
		return noteId;
	}
	
	// Returns the index before the first item that was not collected; the caller's loop steps past it.
	private int collectMoves(int i, ArrayList<NoteRecord> items, String parent, 
			ArrayList<String> sqls, ArrayList<String[]> argList) 
	{
		// Accumulates one "?," placeholder per collected id; the trailing comma is removed before
		// the SQL is built.
		final StringBuilder sb = new StringBuilder();
		ArrayList<String> tempArray = new ArrayList<String>();
		int end = i;
		String from = "";
	
		final int size = items.size();
		while (true) {
			NoteRecord rec = items.get(end);
			String id = String.valueOf(rec.getId());
			from = String.valueOf(rec.getPosition());
			// The code treats getCount() value 2 as a notebook; one stops collection without being
			// added.
			if (rec.getCount() == 2) { // if is notebook
				sb.deleteCharAt(sb.length() - 1);
				break;
			}
			sb.append("?,");		    
			
			tempArray.add(id);
			end++;
			// Collection goes on only while the just-collected record's getPosition() equals
			// parent and items remain. From index 0 whose position differs from parent, one id is
			// taken, end becomes 1 and 0 is returned.
			if (end == size || !from.equals(parent)) {
				sb.deleteCharAt(sb.length() - 1);
				break;
			}
		}
		
		// Inserted at the front, so these reparent statements run before everything queued earlier
		// and before the count updates appended later.
		sqls.add(0, buildMoveSql(sb.toString()));
		// parent is prepended twice to fill the two placeholders ahead of the IN list: the new
		// parent value and the parent in the seq_order subquery.
		tempArray.add(0,parent);
		tempArray.add(0,parent);
		String[] temp=new String[tempArray.size()];
		tempArray.toArray(temp);
		
		argList.add(0,temp);
		
		return end - 1;
	}
	
	private String buildMoveSql(String inClause) {
		// Moved rows get the new parent, status 2 and a seq_order offset by the destination's
		// current maximum (1 when it has no children). A row at 3 moved into a notebook whose
		// maximum is 10 gets 13.
		return "update notes set parent =?,  status = 2 ,  seq_order=(select ifnull(max(seq_order),1) from notes where parent=?)+seq_order , modified_time = CAST((strftime('%s', 'now') - strftime('%S', 'now') + strftime('%f', 'now'))*1000 AS INTEGER)  where id in ("
				+ inClause + ");";
	}
	
	/**
	 * For a notebook item, moves its children into parent and, when removeEmptyNotebook is set,
	 * queues deletion of the notebook row itself.
	 */
	private void addMoveStatements(final NoteRecord item, final String parent, 
			final ArrayList<String> sqls, final ArrayList<String[]> argList, 
			final boolean removeEmptyNotebook)
	{
		String id = String.valueOf(item.getId());
		// Counts display_items children whose status is not 3. With none, no move statement is
		// queued.
		int count = countNotesIn(item.getId());
		
		if (count > 0) {
			// Children with status 5 stay behind; the rest take the new parent, status 2 and an
			// offset seq_order. The args bind parent, "2", parent, the notebook id and "5".
			sqls.add(new StringBuffer()
				.append("update notes set parent =?, ")
				.append(" status = ?, ")
				.append(" seq_order=")
				.append("(select ifnull(max(seq_order),1) from notes where parent=?)+seq_order")
				.append(" where parent = ? and status <> ?;")
				.toString());
			argList.add(new String[] {
				parent, String.valueOf(2), parent, id, 
				String.valueOf(5)
			});
		}
		
		if (removeEmptyNotebook) {
			// Placed at the front, so the delete runs first in the batch.
			sqls.add(0, "delete from notes where id =?;");
			argList.add(0, new String[] { id });
		}
	}
	
	/**
	 * Values for a notebook row whose parent is this navigator's id.
	 */
	private ContentValues notebookValues(String title) {
		return titledValues(title, noteId);
	}
	
	private ContentValues titledValues(String title, int parent) {
		// baseValues passes status -1, so buildItemValues stores status 1 for this new row. The
		// title is set only when non-empty.
		final ContentValues cv = baseValues(parent, 2);
		if ( !TextUtils.isEmpty(title)) {
			cv.put("title", title);
		}
		return cv;
	}
	
	private ContentValues newNotebookValues(String title, int parentId, int status)
	{
		// Same as titledValues but with an explicit status and parent.
		final ContentValues cv = newItemValues(parentId, 2, status);
		if (!TextUtils.isEmpty(title)) {
			cv.put("title", title);
		}
		
		return cv;
	}
	
	private String createNotebook(String title) {
		String nbid = null;
		final ContentValues cv = notebookValues(title);
		// The row's parent is this navigator's noteId. insert returns -1 on failure, which leaves
		// nbid null.
		final long rowId = db.insert("notes", null, cv);
		if ( rowId > 0 ) {
			nbid = String.valueOf(rowId); 
		}
		
		Logger2.logInfo(TAG, "New notebook created, nbid = " + nbid);		
		return nbid;
	}
	
	/**
	 * Runs sqls[i] with argList[i] in one transaction, so both lists must be the same length and
	 * in matching order. An SQLException rolls back every statement and is logged, not rethrown;
	 * the method returns normally either way.
	 */
	private void executeBatch(ArrayList<String> sqls, ArrayList<String[]> argList) {
		final long ts = System.nanoTime();
		try {
			db.beginTransaction();
			final int len = sqls.size();
			for ( int i = 0 ; i < len ; i++ ) {
				final String sql = sqls.get(i);
				final String[] userArgs = argList.get(i);
				db.execSQL(sql, userArgs);
			}
			db.setTransactionSuccessful();
		} catch ( SQLException e ) {
			Logger2.logError(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			try
			{
				db.endTransaction();
			}
			catch(IllegalStateException ex)
			{
				Logger2.logError(TAG, ex.getMessage());
			}
		}
		
		final long delta = System.nanoTime() - ts;
		Logger2.logInfo(TAG, "Excute Sql time: " + delta);
	}
	
	public void addCountUpdate(String nbId, ArrayList<String> sqls,
			ArrayList<String[]> argList) {
		// Queues a recount of the notebook's number column in display_items as the count of notes
		// rows with that parent and status other than 3. Appended at the end, it runs after
		// reparent statements inserted at the front.
		sqls.add(
			"update display_items " +
			"set number=" +
			"(select count() from notes where parent=? and status <> ? ) " +
			"where type=2 and id=?;");
		final String[] notebookArgs = new String[] {
			nbId, 
			String.valueOf(3),
			nbId
		};
		argList.add(notebookArgs);
	}
	
	/**
	 * Same recount as addCountUpdate, executed at once. Id 0 is skipped.
	 */
	public static void updateNoteCount(int noteId, SQLiteDatabase db)
	{
		//Update the note count cache of the notebook.
		if(noteId != 0) {
			final String sql = "update display_items " +
					"set number=" +
					"(select count() from notes " +
					"where parent=? " +
					"and status <> ? ) " +
					"where type=2 and id=?;";
			final String strid = String.valueOf(noteId);
			final String[] userArgs = new String[] {strid, String.valueOf(3), strid};
			db.execSQL(sql, userArgs);
		}
	}
	
	/**
	 * Copies the thumbnail of the child with the newest modified_time onto the notebook row. With
	 * no children it writes an empty string; a null cursor skips the update; id "0" is skipped
	 * entirely.
	 */
	public static void updateThumbnail(String noteId, SQLiteDatabase db) {
		if ( !noteId.equals("0")) {
			// The integer cast orders times numerically; as text, "999" would sort above "1000".
			final String querySql = "select thumbnail_path from notes where parent=? order by cast(modified_time as integer) desc limit 1;";
			final Cursor c = db.rawQuery(querySql, new String[] {noteId});
			String thumbnail = null;
			if ( c != null ) {
				if ( c.getCount() > 0 && c.moveToFirst() ) {
					thumbnail = c.getString(0);
				} else {
					thumbnail = "";
				}
				c.close();
			}
			
			if ( thumbnail != null ) {
				final ContentValues cv = new ContentValues(1);
				cv.put("thumbnail_path", thumbnail);
				int rows = db.update("notes", cv, "id=?", new String[] {noteId});
				// One row is expected because the id names a single notebook.
				if ( rows == 1 ) {
					Logger2.logInfo(TAG, "Notebook thumbnail updated!");
				} else {
					Logger2.logWarn(TAG, "Notebook thumbnail updated!" + ",rows=" + String.valueOf(rows));
				}
			}
		}
	}
	
	/**
	 * Always creates a new, uniquely named notebook (isExisting false, needOutSide true), then
	 * moves the items in and deletes notebooks among them.
	 */
	public String getNotebookId(String notebookName, ArrayList<NoteRecord> xNotesToCombine)
	{
		return findOrCreateNotebook(notebookName, xNotesToCombine, false, true);
	}

	public String findOrCreateNotebook(String notebookName, ArrayList<NoteRecord> xNotesToCombine, boolean isExisting, boolean needOutSide)
	{
		String notebookId = null;
		String[] selectArgs = new String[1];
		// The argument array is filled before any renaming, so the lookup below uses the name as
		// given.
		selectArgs[0] = notebookName;
		// A unique name is made only when creating outright. With isExisting true and no match,
		// the notebook is created under the given name unchanged.
		if( !isExisting && true == needOutSide)
		{
			notebookName = NotebookController.findUniqueNBName(db, notebookName);	
		}
		if(isExisting)
		{// check whether the notebook exits
			// Takes the first matching id when several notebooks share the title; rows with status
			// 3 are ignored.
			Cursor findNbIdCursor = db.rawQuery("Select id from notes where title =? and type = 2 and status <> 3", selectArgs);
			if (findNbIdCursor != null) {
				if (findNbIdCursor.moveToFirst()) {
					int idColumnIndex = findNbIdCursor.getColumnIndex("id");
					notebookId = findNbIdCursor.getString(idColumnIndex);
				}	
				findNbIdCursor.close();
			}
		}	
		
		if(TextUtils.isEmpty(notebookId))
		{//inexisting or existing but notebook no found, 
				// Covers both a plain create and an existing-name lookup that found nothing; the
				// new row's parent is this navigator's noteId.
				notebookId = createNotebook(notebookName);
				
		}
		
		if ( !TextUtils.isEmpty(notebookId)) {			
			startNotebookSync(LucyApplication.getAppContext());
			
			// Runs only with a usable id. removeEmptyNotebook is true, so notebooks among the
			// items are emptied into the target and deleted.
			reparentItems(xNotesToCombine, notebookId, true);			
		}	
		
		return notebookId;
	}
	
	public void moveItemsIntoNotebook(ArrayList<NoteRecord> items, String notebookId)
	{
		// Notebooks among the items keep their rows; only their children move, and their counts
		// and thumbnails are refreshed.
		reparentItems(items, notebookId, false);
	}
	
	//Reparent items to notebook nbid.
	public void reparentItems(ArrayList<NoteRecord> items, String nbid, 
			boolean removeEmptyNotebook)
	{
		// Null or empty input returns before any statement, count update or upload.
		if ( items == null || items.isEmpty() ) {
			return; //Nothing to move
		}
		
		final int len = items.size();
		final ArrayList<String> sqls = new ArrayList<String>();
		final ArrayList<String[]> argList = new ArrayList<String[]>();
		
		// Distinct ids whose counts and thumbnails are refreshed after the batch; contains() keeps
		// each id once.
		final ArrayList<String> updateThumbnailParent = new ArrayList<String>();
		
		NoteRecord c = null;
		for ( int i = 0; i < len; i++ ) {
			c = items.get(i);
			
			//Ignore the notes already inside the destination notebook.
			if ( c.getCount() == 1 ) {
				// nbid is compared with getPosition() as text, so "12" matches a position of 12.
				if (nbid.equals(String.valueOf(c.getPosition())))
					continue;
				// The note's current position value is recorded so that its count and thumbnail
				// get refreshed.
				if(!updateThumbnailParent.contains(String.valueOf(c.getPosition())))
				{
					updateThumbnailParent.add(String.valueOf(c.getPosition()));
				}
				// collectMoves may consume the following items too; the returned index plus the
				// loop's i++ resumes just after them.
				i = collectMoves(i, items, nbid, sqls, argList);
				continue;
			}
			
			//If it's the same notebook,ignore current item.
			if (Integer.parseInt(nbid) == c.getId())
					continue;
			addMoveStatements(c, nbid, sqls, argList, removeEmptyNotebook);
			// With removeEmptyNotebook set, the source notebook is deleted in the batch, so it is
			// not queued for a recount.
			if(!removeEmptyNotebook && !updateThumbnailParent.contains(String.valueOf(c.getId())))
			{
				updateThumbnailParent.add(String.valueOf(c.getId()));
			}
		}
		
		final int lenSql = sqls.size();
		// If every item was skipped, nothing runs: no recounts, thumbnails or uploads.
		if ( lenSql > 0 ) {
			// The destination is always recounted once something moves.
			if(!updateThumbnailParent.contains(String.valueOf(nbid)))
				updateThumbnailParent.add(String.valueOf(nbid));
			
			for(String updateId : updateThumbnailParent)
			{
				// Count statements are appended after the move statements, so they see the new
				// parents.
				addCountUpdate(updateId, sqls, argList);
			}
			
			executeBatch(sqls, argList); //Move the items in batch.
			
			//update thumbnail
			for(String updateId : updateThumbnailParent)
			{
				// Thumbnails are refreshed after the batch has committed, each on its own update
				// outside that transaction.
				updateThumbnail(updateId, db);
			}
			// Every getCount() value 1 item in the input is uploaded, including ones skipped for
			// already being in the destination. Children of moved notebooks are not listed.
			ArrayList<String> ids=new ArrayList<String>();
			for(NoteRecord noterecord:items)
			{
			
				if(noterecord.getCount()==1)
				{
					ids.add(String.valueOf(noterecord.getId()));
				}
			}
			if(ids.size()>0)
			{	String[] updateId=ids.toArray(new String[ids.size()]);
				uploadNoteIds(LucyApplication.getAppContext(),updateId);	
			}
		}
	}
	
	private ContentValues baseValues(int parent, int type)
	{
		// Status -1 makes buildItemValues choose status 1 for this new item.
		return buildItemValues(parent, type, -1, null, null, true);
	}
	
	private ContentValues newItemValues(int parent, int type, int status)
	{
		return buildItemValues(parent, type, status, null, null, true);
	}
	
	/**
	 * One timestamp feeds create_time, modified_time and, for type 1, the folder path "<notes
	 * dir>/<millis>.note".
	 */
	private ContentValues buildItemValues(int parent, int type, int status,
			String guid, String etag, boolean newItem) {
		ContentValues cv = new ContentValues();
		final String now = String.valueOf(System.currentTimeMillis());
			
		if ( newItem ) {
			cv.put("create_time", now);
		}
		cv.put("modified_time", now);
		
		// A negative parent leaves the parent column out of the values.
		if ( parent >= 0 ) {
			cv.put("parent", Integer.valueOf(parent));
		}
		cv.put("type", Integer.valueOf(type));
		
		if ( type == 1 ) {
			String dir = ResourceManager.getLucyNotesDir() +
					File.separator + now + ".note";
			cv.put("note_base_dir", dir);
		}
		
		cv.put("thumbnail_path",	"");	
		
		// An explicit status of zero or more wins; otherwise a new item gets 1 and an existing one
		// 2.
		if (status >= 0) {
			cv.put("status", Integer.valueOf(status));
		} else if (newItem) {
			cv.put("status", Integer.valueOf(1));		
		}
		else{
			cv.put("status", Integer.valueOf(2));
		}
		
		if (newItem) {
			// New items go after their siblings: with seq_orders 4 and 9 this gives 10, and with
			// no siblings ifnull yields 0, giving 1.
			final String sql = "select ifnull(max(seq_order),0)+1 from notes where parent = ?;";
			final String[] args = {String.valueOf(parent)};
			final Cursor c = db.rawQuery(sql, args);
			if (c != null) {
				if (c.getCount() == 1 && c.moveToFirst()) {
					// The column is looked up by its expression text, which SQLite uses as the
					// name of an unaliased result column.
					final int max = c.getInt(c.getColumnIndex("ifnull(max(seq_order),0)+1"));
					cv.put("seq_order", Integer.valueOf(max));
				}
				c.close();
			}
		}
		
		return cv;
	}
	
	public int countNotes() {
		return countNotesIn(this.noteId);
	}
	
	/**
	 * Counts children of any type whose status is not 3; returns 0 when the cursor is null or
	 * empty.
	 */
	public int countNotesIn(int noteId) {
		int count = 0;
		String sql = "select count(id) from display_items where parent=? and status <> ? ;";
		String[] userArgs = new String[] {String.valueOf(noteId), String.valueOf(3)};
		final Cursor c = db.rawQuery(sql, userArgs);
		if ( c != null ) {
			if ( c.moveToFirst() ) {
				count = c.getInt(0);
			}
			
			c.close();
		}
		
		return count;
	}
	
	public int countNotebooks() {
		int count = 0;
		// Counts every notebook row not in status 3, regardless of parent.
		String sql = "select count(id) from display_items where type=? and status <> ? ;";
		String[] userArgs = new String[] {String.valueOf(2), String.valueOf(3)};
		final Cursor c = db.rawQuery(sql, userArgs);
		if ( c != null ) {
			if ( c.moveToFirst() ) {
				count = c.getInt(0);
			}
			
			c.close();
		}
		
		return count;
	}
	
	public ArrayList<NoteRecord> listItems(int firstPosition, int count) {
		// Type -1 adds no type filter, so notes and notebooks inside this notebook are both
		// returned.
		return queryItems(this.noteId, firstPosition, count, -1);
	}
	
	/**
	 * Filters by item type. For type 1 with a positive noteId it lists this notebook's children;
	 * otherwise parent -1 drops the parent filter.
	 */
	public ArrayList<NoteRecord> listByStatus(int type) {
		int first = -1;
		if ( 1 == type && noteId > 0) {
			first = noteId;
		}
		return queryItems(first, -1, -1, type);
	}
	
	private ArrayList<NoteRecord> queryItems(final int noteId, 
			final int firstPosition, final int count, final int type) {
		return queryItemsFiltered(noteId, firstPosition, count, type, -1, null, null);
	}
	
	private ArrayList<NoteRecord> queryItemsFiltered(final int noteId, 
			final int firstPosition, final int count, final int type, 
			final int status, final String guid, final String etag) {
		final StringBuffer sb = new StringBuffer();
		boolean needAnd = true;
		final ArrayList<String> userArgs = new ArrayList<String>(4);
		
		sb.append("select * from display_items ");
		boolean hasWhere = false;
		
		// The "status <> 3" where clause opens only when at least one filter is active.
		if (noteId >= 0 || type > 0 || status >= 0 || !TextUtils.isEmpty(guid) || !TextUtils.isEmpty(etag)) {
			sb.append(" where ");
			sb.append(" status <> ");
			sb.append(3);
			hasWhere = true;
		}
		if ( noteId >= 0 ) {
			if (hasWhere) {
				sb.append(" and ");
			}
			sb.append(" parent=? ");
			userArgs.add(String.valueOf(noteId));
		} else {
			// After this, needAnd always equals hasWhere, since a non-negative noteId has already
			// opened the where clause.
			needAnd = hasWhere;
		}
		
		if (type > 0) {
			if (needAnd) {
				sb.append(" and ");
			}
			sb.append(" type=? ");
			userArgs.add(String.valueOf(type));
		}
		
		if ( status >= 0 ) {
			if (needAnd) {
				sb.append(" and ");
			}
			sb.append(" status=? ");
			userArgs.add(String.valueOf(type));
		}
		
		if (!TextUtils.isEmpty(guid)) {
			if (needAnd) {
				sb.append(" and ");
			}
			sb.append(" guid=? ");
			userArgs.add(String.valueOf(type));
		}
		
		if (!TextUtils.isEmpty(guid)) {
			if (needAnd) {
				sb.append(" and ");
			}
			sb.append(" etag=? ");
			userArgs.add(String.valueOf(type));
		}
		
		// The title test joins with "and" whenever a where clause is open, so rows with an empty
		// or null title are excluded.
		if (needAnd) {
			sb.append(" and ");
		}
		sb.append(" (not (title ='' or title isNull))");
		// Notes show in their saved order, seq_order highest first (a save puts a note first, a
		// rearrange sets it), then by modified_time; notebooks by modified_time, as the version 5
		// upgrade stamped it in their seq_order.
		sb.append(type == 2 ? " order by cast(modified_time as integer) desc "
				: " order by seq_order desc, cast(modified_time as integer) desc ");
		// A limit is added only for a positive count, and an offset only with a limit:
		// listItems(20, 10) gives "limit ? offset ?" bound to 10 and 20.
		if ( count > 0 ) {
			sb.append(" limit ? ");
			userArgs.add(String.valueOf(count));
			if ( firstPosition >= 0 ) {
				sb.append("  offset ? ");
				userArgs.add(String.valueOf(firstPosition));
			}
		}
		
		final int size = userArgs.size();
		String[] sqlArgs = null;
		// With no bound values the array stays null, which rawQuery accepts.
		if ( size > 0 ) {
			sqlArgs = new String[size];
			userArgs.toArray(sqlArgs);
		}
		
		return runQuery(db, sb.toString(), sqlArgs);
	}
	
	/**
	 * Returns null, not an empty list, when db is null, sql is empty, the cursor is null or no row
	 * matches; otherwise one NoteRecord per row in cursor order.
	 */
	private static ArrayList<NoteRecord> runQuery(SQLiteDatabase db, String sql, String[] args) {
		if ( db == null || TextUtils.isEmpty(sql)) {
			return null;
		}
		
		ArrayList<NoteRecord> list = null;
		
		Cursor c = db.rawQuery(sql, args);
		
		if ( c != null ) {
			if ( c.getCount() == 0 || !c.moveToFirst() ) {
				c.close();
				return null;
			}
			
			// Column indexes are looked up once by name; the query must return every one of these
			// columns.
			int id = c.getColumnIndex("id");
			int type = c.getColumnIndex("type");
			int title = c.getColumnIndex("title");
			int thumbnails = c.getColumnIndex("thumbnail_path");
			int parentId = c.getColumnIndex("parent");
			int seqorder = c.getColumnIndex("seq_order");
			int modified = c.getColumnIndex("modified_time");
			int number = c.getColumnIndex("number");
			int calendar = c.getColumnIndex("calendar_event");
			int iStatus = c.getColumnIndex("status");
			int guid = c.getColumnIndex("guid");
			int etag = c.getColumnIndex("etag");
			int iscloud = c.getColumnIndex("iscloud");
			int publishedId = c.getColumnIndex("published_id");
			
			list = new ArrayList<NoteRecord>();
			NoteRecord note = null;
			while( true ) {
				note = new NoteRecord(c.getString(title),
						c.getString(thumbnails), c.getInt(parentId),
						c.getInt(id),c.getInt(type),
						c.getInt(seqorder),c.getString(modified),
						c.getInt(number),c.getString(calendar),
						c.getInt(iStatus),c.getString(guid), c.getString(etag), c.getInt(iscloud) == 1);
				// published_id is stored on the record through setTag.
				note.setTag(c.getString(publishedId));
				list.add(note);
				// isLast is checked before moveToNext, so the loop stops on the final row without
				// reading past it.
				if(c.isLast())
					break;
				c.moveToNext();
			}
			
			c.close();
		}
		
		return list;
	}
	
	/**
	 * Delete the note with the given id.
	 * @param noteId The id of the note to be deleted.
	 * @param refresh Whether a local delete also moves the note folder into the trashcan.
	 * @param dbMgr The database manager whose context receives the notifications.
	 * @param isLocalDelete Deletes the row instead of marking it invisible.
	 */
	public void deleteItem(int noteId, boolean refresh, LucyDBManager dbMgr, boolean isLocalDelete) {
		String strid = String.valueOf(noteId);
		Logger2.logInfo(TAG, "delete ID:" + strid);
		
		 try {
		    db.beginTransaction();
		    String sql;
		    
		    // The trashcan copy happens only for a local delete with refresh set, and only a type
		    // 1 row contributes its note_base_dir.
		    if(refresh== true && isLocalDelete == true){
		    sql = "insert into trashcan select note_base_dir from notes where type = 1 and id = " + strid + ";";
			db.execSQL(sql);
		    }
			
			int del = 0;
			// A local delete removes the row; otherwise status 3 marks it so counts and lists skip
			// it and the upload can report it.
			if ( isLocalDelete ) {
				del = db.delete("notes", 
						"id = ?", new String[] {strid});
			} else {
				final ContentValues cv = new ContentValues(1);
			    cv.put("status", Integer.valueOf(3));
			    final String[] args = new String[] {strid};
				del = db.update("notes", cv, " id = ?", args);
			}
			
			// The recount, notification and upload use this navigator's own notebook id as the
			// parent, not the deleted note's parent.
			if (del > 0) {
				final String[] ids = { strid };
				updateNoteCount(this.noteId, db);
				notifyNoteChanged(dbMgr.context, ids, this.noteId, 1);
				if ( !isLocalDelete ) {
					// Only marked rows are uploaded; a local delete does not contact the service.
					uploadNoteId(dbMgr.context, Integer.parseInt(strid));
				}
			}
		    
		    db.setTransactionSuccessful();
		 } catch (Exception e) {
			 Logger2.logError(TAG, e.getMessage());
		 } finally {
			 try
				{
				db.endTransaction();
				}
				catch(IllegalStateException ex)
				{
					Logger2.logError(TAG, ex.getMessage());
				}
		 }
		
		
		// The thumbnail is refreshed after the transaction has ended, for this navigator's
		// notebook.
		String thisNoteId = String.valueOf(getId());
		updateThumbnail(thisNoteId, db);
		
		// Clean up removed note folders in the background.
		deleteNoteFolders(db);
	}
	
	public void deleteItemsInList(ArrayList<NoteRecord> items, boolean refresh, LucyDBManager dbMgr) {
		// Uses neither this navigator's id nor its handle; whether rows are removed or marked
		// depends on whether an account exists.
		NoteNavigator.removeItems(items, dbMgr, refresh);
	}
	
	public static void uploadNoteIds(Context context, String[] ids) {
		// Null or empty input does nothing. Non-numeric and non-positive ids are dropped, so ["5",
		// "x", "0"] uploads only 5.
		if (ids != null && ids.length > 0) {
			ArrayList<Integer> noteIds = new ArrayList<Integer>(ids.length);
			for (String id : ids) {
				try {
					int nid = Integer.parseInt(id);
					if (nid > 0)
						noteIds.add(Integer.valueOf(nid));
				} catch (NumberFormatException e) {}
			}
			startUploadService(context, noteIds);
		}
	}
	
	public static void uploadNoteId(Context context, int noteId) {
		// The id is passed on without filtering.
		ArrayList<Integer> nids = new ArrayList<Integer>();
		nids.add(Integer.valueOf(noteId));
		startUploadService(context, nids);
	}
	
	public static void startUploadService(Context context, ArrayList<Integer> noteIds) {
		// Nothing is sent without a context and an account. The explicit package limits which
		// service receives the intent, and the ids go in as a serializable extra.
		if (context != null && LucyAccounts.getLucyAccount(context) != null) {
			Intent intent = new Intent("com.htc.lucy.SINGLE_UPLOAD");
			intent.putExtra("NOTE_IDS", noteIds);
			intent.setPackage("com.htc.lucy");
			context.startService(intent);
		}
	}
	
	public static void startNotebookSync(Context context) {
		// Same guard as startUploadService: no context or no account means no request.
		if (context != null && LucyAccounts.getLucyAccount(context) != null) {
			Intent intent = new Intent("com.htc.lucy.NOTEBOOK_SYNC");
			intent.setPackage("com.htc.lucy");
			context.startService(intent);
		}
	}
	
	/**
	 * Notify other components in Lucy that something has been changed in the database.
	 * @param context The broadcast context.
	 * @param rowIds Strs of ids that been changed.
	 * @param parentId Parent id of these changed items.
	 * @param action The action of the change.
	 */
	public static void notifyNoteChanged(Context context, String[] rowIds, int parentId, int action) {
		ArrayList<Integer> parents = new ArrayList<Integer>(1);
		// Wraps the single parent id in a list; the guid lists are passed as null.
		parents.add(Integer.valueOf(parentId));
		broadcastNoteChanged(context, rowIds, parents, null, null, action);
	}
	
	public static void broadcastNoteChanged(Context context, String[] rowIds, 
			ArrayList<Integer> parents, ArrayList<String> rowGuids, ArrayList<String> parentGuids, int action) {
		if ( context != null ) {
			final Intent rowIntent = new Intent("com.htc.lucy.NOTE_CHANGED");
			// The broadcast stays in this app's package and reaches only receivers holding the
			// named permission.
			rowIntent.setPackage(context.getPackageName());
			rowIntent.putExtra("KEY_CHANGED_IDS", rowIds);
			rowIntent.putIntegerArrayListExtra("KEY_CHANGED_NB_IDS", parents);
			rowIntent.putStringArrayListExtra("KEY_CHANGED_GUIDIDS", rowGuids);
			rowIntent.putStringArrayListExtra("KEY_CHANGED_GUIDNB_IDS", parentGuids);
			rowIntent.putExtra("KEY_CHANGED_ACTION", action);
			context.sendBroadcast(rowIntent, "com.htc.permission.ACCESS_LUCY");
		}
	}
	
	/**
	 * Removes a list of notes.
	 * @param items The notes to be removed.
	 * @param dbMgr The database manager object.
	 * @param refresh Whether a local delete also moves the note folders into the trashcan.
	 */
	public static void removeItems(ArrayList<NoteRecord> items, LucyDBManager dbMgr, boolean refresh) {
		// Without a Lucy account the deletion on DB is final.
		final boolean localDelete = !LucyAccounts.hasLucyAccount(LucyApplication.getAppContext());
		removeItemsInternal(items, dbMgr, refresh, localDelete);
	}
	
	/**
	 * Builds one IN list of every id to remove, each item plus the listed children of any
	 * notebook, then deletes or marks them, recounts parents, notifies and requests upload or
	 * sync, all in one transaction.
	 */
	private static void removeItemsInternal(final List<NoteRecord> items, LucyDBManager dbMgr, final boolean refresh, final boolean localDelete) {
		// The handle is fetched before the null check, so a null list still opens it.
		final SQLiteDatabase db = dbMgr.getWritableDb();
		if (items == null) {
			Logger2.logWarn(TAG, "Nothing to delete");
			return;
		}
		
		boolean hasNotebook = false;
		final List<NoteRecord> emptyNotebooks = new ArrayList<NoteRecord>();
		final SparseIntArray parentIds = new SparseIntArray();
		final ArrayList<String> rowIds = new ArrayList<String>();
		final ArrayList<Integer> recordIds = new ArrayList<Integer>();
		
		final StringBuilder sb = new StringBuilder();
		sb.append("(");
		for (int i = 0; i < items.size(); i++) {
			final NoteRecord note = items.get(i);
			final int id = note.getId();
			final int parentId = note.getPosition();
			
			// Only positive getPosition() values are kept as parents for the recount; the map is
			// used as a set of distinct keys.
			if (parentId > 0) {
				if (parentIds.indexOfKey(parentId) < 0) {
					parentIds.put(parentId, 1); //The value does not matter.
				} else {
					parentIds.put(parentId, parentIds.get(parentId) + 1);
				}
			}
			
			sb.append("?,");
			rowIds.add(String.valueOf(id));
			
			// Notebook children join the IN list. listItems(0, 0) adds no limit, so even a zero
			// count still returns all children.
			if ( isNotebookType(note.getCount()) ) {
				hasNotebook = true;
				// Find out all the notes in the notebook to delete them as well
				final int nbId = note.getId();
				final NoteNavigator nav = NoteNavigator.forNotebook(nbId, dbMgr);
				final int countInNb = nav.countNotes();
				final ArrayList<NoteRecord> items1 = nav.listItems(0, countInNb);
				if ( items1 != null ) {
					for (int j = 0; j < items1.size(); j++) {
						final NoteRecord note1 = items1.get(j);
						if ( note1 == null )
							continue;
						final int id2 = note1.getId();
						sb.append("?,");
						rowIds.add(String.valueOf(id2));
						// Children go into recordIds for upload; the notebook row itself is only
						// in rowIds and is left to the notebook sync request.
						recordIds.add(Integer.valueOf(id2));
					}
				}
				Logger2.logInfo(TAG, "It's an empty notebook,id:" + nbId);
			} else {
				// Plain note
				recordIds.add(Integer.valueOf(id));
			}
		}
		
		// The list is non-empty whenever items is, since each item adds at least its own id.
		final int sz = rowIds.size();
		if (sz > 0) {
			//Delete the last comma of the ID list.
			sb.setCharAt(sb.length() - 1, ')');
			final String sql = sb.toString();
			
			Logger2.logInfo(TAG, "delete IDs:" + sql);
			
			int rows = 0;
			try {
				db.beginTransaction();
				final String[] whereArgs = new String[sz];
				rowIds.toArray(whereArgs);
				
				String moveSql = "";
				//recycle is not open for cloud
				if (refresh && localDelete) {
					// Only type 1 rows among the ids contribute a folder path to the trashcan.
					moveSql = "insert into trashcan select note_base_dir from notes where type = 1 and id in " + sql + ";";
					db.execSQL(moveSql, whereArgs);
				}
				
				if ( localDelete ) {
					//If no lucy account exists, delete these items for good.
					rows = db.delete("notes", "id in " + sql, whereArgs);
				} else {
					final ContentValues cv = new ContentValues(1);
					cv.put("status", Integer.valueOf(3));
					rows = db.update("notes", cv, " id in " + sql, whereArgs);
				}
				
				// Recounts run inside the same transaction, after the rows are deleted or marked.
				final int nbCount = parentIds.size();
				if (nbCount > 0) {
					for (int i = 0; i < nbCount; i++) {
						updateNoteCount(parentIds.keyAt(i), db);
					}
				}
				
				if ( rows > 0 ) {
					// Parent id 0 is sent with every removed id, notebook children included.
					notifyNoteChanged(dbMgr.context, whereArgs, 0, 1);
				}
				
				if ( recordIds.size() > 0 && !localDelete ) {
					startUploadService(dbMgr.context, recordIds);
				}
				
				if ( hasNotebook && !localDelete ) {
					startNotebookSync(dbMgr.context);
				}
				
				Logger2.logInfo(TAG, String.valueOf(rows) + " rows deleted!");
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger2.logError(TAG, "deleteItems failed," + e.getMessage());
				// Returning here still runs the finally block, which rolls back, and then skips
				// the folder cleanup below.
				return;
			} finally {
				try
				{
					db.endTransaction();
				}
				catch(IllegalStateException ex)
				{
					Logger2.logError(TAG, ex.getMessage());
				}
			}
		}
		
		if (emptyNotebooks.size() > 0) {
			removeItemsInternal(emptyNotebooks, dbMgr, refresh, true);
		}
		// Delete note folders
		deleteNoteFolders(dbMgr.getWritableDb());
	}
	
	/**
	 * Starts a cleaner thread only when ResourceManager.thread is null; while it holds a thread,
	 * calls do nothing.
	 */
	public static void deleteNoteFolders(SQLiteDatabase db) {
        try {
        	synchronized (lock) {
				if (ResourceManager.thread == null) {
					Logger2.logError(TAG, "delete In");
					// The thread gets its own read-write connection rather than sharing the
					// caller's handle; a failure to open is caught below as SQLiteException.
					final SQLiteDatabase asyncDb = SQLiteDatabase.openDatabase(LucyApplication.getAppContext()
							.getDatabasePath("htcnotes.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
					final Thread t = new Thread(new TrashCleaner(asyncDb), "DeletingNotesFolder");
					ResourceManager.thread = t;
					// Minimum priority keeps the folder cleanup behind interactive work; the name
					// set here replaces the one passed to the constructor.
					t.setPriority(Thread.MIN_PRIORITY);
					t.setName("NoteFolderRemover");
					t.start();	
				}
			}
		} catch (SQLiteException e) {
			Logger2.logError(TAG, e.getMessage());
		} finally {
			Logger2.logError(TAG, "delete end");
		}
	}
	
	static boolean isNotebookType(int type)
	{
		return (type == 2);
	}
	
	/**
	 * Loads the actual note with the given id.
	 * @param noteId The id of the note to be loaded.
	 * @param db The SQLiteDatabase object.
	 * @return The Note object loaded.
	 */
	public static Note loadNote(int noteId, SQLiteDatabase db) {
		final Cursor c = db.rawQuery("select * from notes where id=?;", 
				new String[]{String.valueOf(noteId)});
		
		Note note = null;
		if ( c != null ) {
			// A null cursor or a missing row returns null.
			if ( c.getCount() > 0 && c.moveToFirst() ) {
				final int title = c.getColumnIndex("title");
				final int thumbnails = c.getColumnIndex("thumbnail_path");
				final int baseDir = c.getColumnIndex("note_base_dir");
				final int createTime = c.getColumnIndex("create_time");
				final int mmodified = c.getColumnIndex("modified_time");
				final int parent = c.getColumnIndex("parent");
				final int template = c.getColumnIndex("template");
				final int calendar = c.getColumnIndex("calendar_event");
				final int cursorPos = c.getColumnIndex("last_cursor_position");
				final int status = c.getColumnIndex("status");
				final int guid = c.getColumnIndex("guid");
				final int etag = c.getColumnIndex("etag");
				final int isCloud = c.getColumnIndex("iscloud");
				final int publishedId = c.getColumnIndex("published_id");
				note = new Note(noteId, c.getString(title), 
						c.getString(thumbnails), c.getString(cursorPos), c.getString(baseDir), 
						c.getString(createTime), c.getString(mmodified), 
						c.getString(template), c.getString(calendar), c.getInt(parent), 
						c.getInt(status), c.getString(guid), c.getString(etag), c.getInt(isCloud) == 1);
				// published_id goes to the note through setSortKey, and its resources are loaded
				// with the same handle.
				note.setSortKey(c.getString(publishedId));
				note.setResourceList(NoteController.getResourcesByNoteId(db, noteId, false));
			}
			
			c.close();
		}
		
		return note;
	}
	
	/**
	 * Loads the calendar info for the given noteId.
	 * @param noteId The noteId to load the calendar info from.
	 * @param db The database to use.
	 * @return The stored calendar event, or null.
	 */
	public static String loadCalendarEvent(int noteId, SQLiteDatabase db) {
		// Null when the cursor is null or no row has this id.
		String event = null;
		final Cursor c = db.rawQuery("select calendar_event from notes where id=?;",
				new String[] {String.valueOf(noteId)});
		
		if ( c != null ) {
			if ( c.getCount() > 0 && c.moveToFirst() ) {
				final int ordinal = c.getColumnIndex("calendar_event");
				event = c.getString(ordinal);
			}
			
			c.close();
		}
		
		return event;
	}
	
	public static void clearCalendarEvent(int noteId, SQLiteDatabase db) {
		try {
			// Clearing the event also sets status 2. Failures are logged and not rethrown.
			final String sql = "update notes set calendar_event=NULL, status =? where id=?;";
			final String[] args = new String[] { 
				String.valueOf(2), String.valueOf(noteId) };
			db.execSQL(sql, args);
		} catch (Exception e) {
			Logger2.logError(TAG, "Clear Calendar Event fail: "); 
			e.printStackTrace();
		} 
	}
	
	public static int loadParentId(int noteId, SQLiteDatabase db) {
		// -1 is returned for a null db, a missing row or a missing column; the cursor is closed in
		// finally on every path.
		int parent = -1;
		if ( db == null ) {
			return parent;
		}
		
		final Cursor c = db.rawQuery("select parent from notes where id=?;",
				new String[] {String.valueOf(noteId)});
		
		try {
		if ( c != null ) {
			if ( c.getCount() > 0 && c.moveToFirst() ) {
				final int ordinal = c.getColumnIndex("parent");
				if ( ordinal >= 0 )
					parent = c.getInt(ordinal);
			}
		}
		} finally {
			if ( c != null )
				c.close();
		}
		
		return parent;
	}
	
	public Note createNote(boolean createFolder)
	{
		// Status 0 is given explicitly for new notes. The parent is noteId, which must be
		// non-negative, because the parent value is unboxed when the Note is built below.
		final ContentValues cv = newItemValues(noteId, 1, 0);
			
		long rowId = 0;
		String dir = null;
		Note note = null;
		
		try {
			try {
				db.beginTransaction();
				rowId = db.insert("notes", "", cv);
				Logger2.logInfo(TAG, "New note created:" + rowId);
				// The count refresh shares the insert's transaction, so both commit together.
				if ( noteId != 0 ) {
					updateNoteCount(noteId, db);
				}
				
				db.setTransactionSuccessful();
			} catch ( SQLException e ) {
				Logger2.logError(TAG, e.getMessage());
				return null;
			} finally {
				try
				{
				db.endTransaction();
				}
				catch(IllegalStateException ex)
				{
					Logger2.logError(TAG, ex.getMessage());
				}
				// A failed insert ends here, also while an exception is pending.
				if (rowId == -1)
				{
					Logger2.logError(TAG, "create note fail, cannot insert to database!");
					return null;
				}
			}
		} catch(SQLiteFullException e) {
			Logger2.logError(TAG, "FATAL:Storage full, sqlite full, create note fail");
			return null;
		}
		
		// Fields never put into the values, such as title, template and calendar_event, come back
		// as null.
		dir = (String) cv.get("note_base_dir");
		
		note = new Note((int) rowId, (String) cv.get("title"), 
				(String) cv.get("thumbnail_path"), (String) cv.get("last_cursor_position"), dir, 
				(String) cv.get("create_time"), (String) cv.get("modified_time"), 
				(String) cv.get("template"), (String)cv.get("calendar_event"), ((Integer) cv.get("parent")).intValue(), true);
		
		// Without createFolder the row exists but its folder is not made.
		if ( !createFolder )
			return note;
		if ( !ResourceManager.createNoteFolder(dir) ) { 
			//Create folder fail, makes no sense to create this note as it cannot
			//host any resources.
			//Delete this note from Database.
			final String[] ids = new String[] { String.valueOf(rowId) };
			// A note whose folder cannot be made is deleted again, and null is returned.
			db.delete("notes", "id = ?", ids);
			Logger2.logError(TAG, "create note folder fail!");
			note = null;
		}
		
		return note;
	}
	
	public boolean swapSeqOrder(NoteRecord r1, NoteRecord r2)
	{
		// Orders come from getDescription() and rows shift within this navigator's noteId. No
		// transaction is opened here, so rearrangeItems supplies one.
		boolean success = false;
		int order1 = r1.getDescription();
		int order2 = r2.getDescription();
		String sql1 = null;
		String sql2 = null;
		String[] arg1 = null, arg2 = null;
		try {
			if( order1 < order2 )
			{
				// Moving up: order1 = 2, order2 = 5 shifts rows 3, 4, 5 down to 2, 3, 4 and r1
				// takes 5.
				sql1 = "update notes set seq_order = seq_order-1  where parent = ? and  seq_order > ? and  seq_order <= ?;";
				sql2 = "update notes set seq_order =? where id=?;";
				arg1 = new String[]{
					String.valueOf(noteId),
					String.valueOf(order1),
					String.valueOf(order2)
				};
				arg2 = new String[]{
					String.valueOf(order2),
					String.valueOf(r1.getId())
				};
			}
			else
			{
				// Moving down: order1 = 6, order2 = 2 shifts rows 3, 4, 5 up to 4, 5, 6 and r1
				// takes 3, just above r2 at 2.
				sql1 = "update notes set seq_order = seq_order+1 where parent = ? and seq_order <? and seq_order >?;";
				sql2 = "update notes set seq_order =? where id=?;";
				arg1 = new String[]{
					String.valueOf(noteId),
					String.valueOf(order1),
					String.valueOf(order2)
				};
				arg2 = new String[]{
					String.valueOf(order2+1),
					String.valueOf(r1.getId())
				};
			}
			db.execSQL(sql1, arg1);
			db.execSQL(sql2, arg2);
			success = true;
		} catch(Exception e) {
			Logger2.logError(TAG, e.getMessage());
			success = false;
		}
		return success;
	}
	
	public void rearrangeItems(List<NoteRecord[]> records, String nbId)
	{
		
		// Null or empty input returns before the transaction begins.
		if(records == null || records.size() <= 0) 
	   	return;
		
		boolean ok = false;
		try {
		   db.beginTransaction();
		   Iterator<NoteRecord[]> itor = records.iterator();
		   // Two-element arrays swap, any other length moves the first element. The first failure
		   // stops the loop and nothing is committed.
		   ok = true;
		   while(itor.hasNext())
		   {
			  NoteRecord[] items = itor.next();
			  if(items == null || items.length == 0)
			  {
				  Logger2.logError(TAG, "No completed rearrange info");					
				  // Returning here skips setTransactionSuccessful; the finally block ends the
				  // transaction and rolls back earlier steps.
				  return;
			  }
			  if(2 == items.length )
			  {
			  	ok = swapSeqOrder(items[0], items[1]);				 
			  }	
			  else
			  {
			  	ok = moveToTop(items[0]);					 
			  }	
			  
			  if(false == ok)
			  {			 	
				 break;
			  }
		   }
		   if(true == ok)
		   {	   		   	   
			   // The thumbnail refresh runs inside the transaction, before the commit.
			   updateThumbnail(nbId, db);
			   db.setTransactionSuccessful();
		   }	   	   
		} catch ( Exception e ) {
			Logger2.logError(TAG, e.getMessage());
	    	e.printStackTrace();
			ok = false;
		} finally {
			try
			{
			db.endTransaction();
			}
			catch(IllegalStateException ex)
			{
				Logger2.logError(TAG, ex.getMessage());
			}
		}
	}
	
	/**
	 * Gives the record the smallest seq_order under this parent. Siblings A = 1, R = 2, C = 3
	 * become 2, 3, 4, then R takes min(2) - 1 = 1.
	 */
	public boolean moveToTop(NoteRecord record)
	{
		String[] arg1 = new String[1];
		String[] arg2 = new String[2];
		boolean success = true;
		try {
			arg1[0] = String.valueOf(noteId);
			arg2[0] = String.valueOf(noteId);
			arg2[1] = String.valueOf(record.getId());			
			
			db.execSQL("update notes set seq_order=seq_order+1 where parent=?;", arg1);
			db.execSQL("update notes set seq_order=(select min(seq_order)-1 from notes where parent=?) where id=?;", arg2);
		} catch(Exception e) {
			Logger2.logError(TAG, e.getMessage());
			success = false;
		}
		return success;
	}
	
	public static ArrayList<NoteRecord> searchItems(LucyDBManager dbManager, String titleOrDesc, int noteId) {
		final SQLiteDatabase db = dbManager.getWritableDb();
		if ( db == null ) {
			Logger2.logError(TAG, "Cannot access database");
			return null;
		}
		// %, _ and # are prefixed with '#', the escape character declared in the query, so they match
		// literally: "50%" gives "%50#%%".
		String queryString = "%" + escapeLike(titleOrDesc) + "%";
		
		StringBuffer sb = new StringBuffer(128);
		// The wrapping "%" makes queryString differ from the input, which selects the query with
		// the escape clause.
		if (!queryString.equals(titleOrDesc)) {
			sb.append("select * from display_items where type = ? and (title like ? escape '#' or text_content like ? escape '#' )");
		}
		else {
			sb.append("select * from display_items where type = ? and (title like ?  or text_content like ? )");
		}
		
		// Only notes (type 1) not in status 3 are matched, newest modified_time first.
		sb.append(" and status <> ").append(3);
		
		final String[] args;
		// Id 0 searches every parent; any other id restricts matches to that notebook. No match
		// returns null through runQuery.
		if (noteId == 0) {
			sb.append(" order by cast(modified_time as integer) desc");
			args = new String[] {
				String.valueOf(1),
				queryString,
				queryString
			};
		} else {
			sb.append(" and parent=? order by cast(modified_time as integer) desc");
			args = new String[] {
				String.valueOf(1),
				queryString,
				queryString,
				String.valueOf(noteId)
			};
		}

		return runQuery(db, sb.toString(), args);
	}
	
	private static String escapeLike(String src) {
		// Falls back to an empty string for empty input.
		String temp = TextUtils.isEmpty(src) ? "" : src;
		if (src.matches(".*[%_#].*")) {
			final StringBuilder sb = new StringBuilder();
			final char[] chs = src.toCharArray();
			for (int i = 0; i < chs.length; i++) {
				// Each '%', '_' and '#' gets a '#' prefix, so "a_b" becomes "a#_b" and "#" becomes
				// "##".
				if (chs[i] == '%') {
					sb.append("#%");
				} else if (chs[i] == '_') {
					sb.append("#_");
				} else if (chs[i] == '#') {
					sb.append("##");
				} else {
					sb.append(chs[i]);
				}
			}
			
			temp = sb.toString();
		}
		return temp;
	}
}
