/*
 * Reads, creates and deletes notebook rows (type 2 in the notes table) for the sync layer, working
 * on a SQLiteDatabase that the caller passes in. Lookups go to LucyDBItemNavigator with TYPE, and
 * its untyped result is cast. Creation builds a Notebook and persists it through cloudSave on the
 * LucyDBManager, and can make the title unique through findUniqueNBName. A special-type notebook
 * (conflict, large or unsynced backup) reuses the first existing row of that type when there is
 * one. Deletions run in one transaction that queues the note_base_dir of affected notes into
 * trashcan and then marks or removes rows; NoteNavigator.deleteNoteFolders is called only after
 * the transaction has ended.
 */
package com.htc.lucy.sync.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.datamodel.NoteNavigator;
import com.htc.lucy.datamodel.Notebook;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NotebookController implements ILucyDBController {
    /**
     * Item-type code passed to the LucyDBItemNavigator lookups; it is the same value as the type =
     * 2 filter that the raw SQL below uses for notebooks.
     */
    private static final int TYPE = 2;
    /**
     * Held weakly, so the controller does not keep the Context alive. It is null when the
     * database-only constructor is used, and replaceLocalDBName then skips its notification and
     * sync start.
     */
    private WeakReference<Context> mCtxt;
    /**
     * Every query, transaction and delete in this class uses this handle; closeDB closes it, so
     * call closeDB only once this controller is no longer needed.
     */
    private SQLiteDatabase mDB;

    public NotebookController(Context context, SQLiteDatabase db) {
        this.mCtxt = new WeakReference<Context>(context);
        this.mDB = db;
    }

    /**
     * Leaves mCtxt null, so replaceLocalDBName sends no notifications.
     */
    public NotebookController(SQLiteDatabase db) {
        this.mDB = db;
    }

    /**
     * Creates an ordinary notebook with special type 2 and status 0.
     */
    public Notebook create(LucyDBManager dbManager, String notebookName, String eTag, String guid, boolean needRename) {
        return create(dbManager, notebookName, eTag, guid, 2, 0, needRename);
    }

    /**
     * Builds and saves a new notebook and returns null when cloudSave fails. With needRename, the
     * title is replaced by the first free name from findUniqueNBName, which reads through the
     * manager's readable database rather than mDB.
     */
    public Notebook create(LucyDBManager dbManager, String notebookName, String eTag, String guid, int specialType,
            int staus, boolean needRename) {
        String name = needRename ? findUniqueNBName(dbManager.getReadableDb(), notebookName) : notebookName;
        Notebook notebook = new Notebook(name, true);
        // Creation and modification times get the same epoch-millisecond value, stored as a
        // string.
        String dateTime = String.valueOf(System.currentTimeMillis());
        notebook.setCreateTime(dateTime);
        notebook.setModifiedTime(dateTime);
        notebook.setStatus(staus);
        notebook.setETag(eTag);
        notebook.setGUID(guid);
        notebook.setSpecialType(specialType);
        // the backup notebook for unuploaded notes is kept local
        if (5 == specialType) {
            notebook.setSynchronized(false);
        }
        // A failed save yields null rather than an unsaved object, so callers must check for null.
        if (!notebook.cloudSave(dbManager)) {
            notebook = null;
        }
        return notebook;
    }

    public void closeDB() {
        // Null-checked because mDB is whatever the caller supplied.
        if (this.mDB != null) {
            this.mDB.close();
        }
    }

    public List<Notebook> getAllNotebook() {
        // Returns null, not an empty list, when the navigator finds nothing.
        Object list = LucyDBItemNavigator.getAll(this.mDB, TYPE);
        return list != null ? (List) list : null;
    }

    public Notebook getNotebookById(int id) {
        Notebook notebook = null;
        // Ids of zero or below return null without a query.
        if (id > 0) {
            Object obj = LucyDBItemNavigator.getById(this.mDB, id, TYPE);
            if (obj != null) {
                notebook = (Notebook) obj;
            }
        }
        return notebook;
    }

    public List<Notebook> getNotebookListByLimitCount(int count, int notbookBaseType) {
        List<Notebook> notebooks = null;
        // A non-positive notbookBaseType returns null without a query; count is passed to the
        // navigator as given.
        if (notbookBaseType > 0) {
            Object list = LucyDBItemNavigator.getListByLimitCount(this.mDB, count, notbookBaseType, TYPE);
            if (list != null) {
                notebooks = (List) list;
            }
        }
        return notebooks;
    }

    public List<Notebook> getNotebookListByNBID(int id) {
        List<Notebook> notebooks = null;
        // Non-positive ids return null without a query.
        if (id > 0) {
            Object list = LucyDBItemNavigator.getListByNBID(this.mDB, id, TYPE);
            if (list != null) {
                notebooks = (List) list;
            }
        }
        return notebooks;
    }

    public Notebook getNotebookByGuid(String guid) {
        Notebook notebook = null;
        // A null or empty GUID returns null without a query.
        if (!TextUtils.isEmpty(guid)) {
            Object obj = LucyDBItemNavigator.getItemByGuid(this.mDB, guid, TYPE);
            if (obj != null) {
                notebook = (Notebook) obj;
            }
        }
        return notebook;
    }

    public List<Notebook> getNotebookListByGuidType(int guidType) {
        Object list = LucyDBItemNavigator.getListByGuidType(this.mDB, guidType, TYPE);
        return list != null ? (List) list : null;
    }

    public Notebook getNotebookByETag(String eTag) {
        Notebook notebook = null;
        // A null or empty eTag returns null without a query.
        if (!TextUtils.isEmpty(eTag)) {
            Object obj = LucyDBItemNavigator.getItemByETag(this.mDB, eTag, TYPE);
            if (obj != null) {
                notebook = (Notebook) obj;
            }
        }
        return notebook;
    }

    public List<Notebook> getNotebookListByStaus(int staus) {
        List<Notebook> notebooks = null;
        // Only status codes 0 through 6 are queried; any other value returns null rather than an
        // empty list.
        if (staus >= 0 && staus <= 6) {
            Object list = LucyDBItemNavigator.getListByStaus(this.mDB, staus, TYPE);
            if (list != null) {
                notebooks = (List) list;
            }
        }
        return notebooks;
    }

    public List<Notebook> getModifiedNotebookList() {
        // Unlike the other list getters, this one never returns null: with no navigator result it
        // returns an empty, modifiable ArrayList.
        List<Notebook> notebooks = new ArrayList();
        Object list = LucyDBItemNavigator.getListByModifiedStaus(this.mDB, TYPE);
        if (list != null) {
            notebooks.addAll((List) list);
        }
        return notebooks;
    }

    public Notebook getNotebookByTitle(String title) {
        Notebook notebook = null;
        if (!TextUtils.isEmpty(title)) {
            Object obj = LucyDBItemNavigator.getItemByTitle(this.mDB, title, TYPE);
            // A title lookup returns a list; only its first notebook is used, and an empty list or
            // a null first element gives null.
            if (!(obj == null || ((List) obj).size() <= 0 || ((List) obj).get(0) == null)) {
                notebook = (Notebook) ((List) obj).get(0);
            }
        }
        return notebook;
    }

    /**
     * Returns the backup notebook (special type 5) only when at least one note (type 1) has status
     * 1, 2 or 4; otherwise it returns null. An existing type-5 notebook is reused through
     * createNBByType instead of a second one being made.
     */
    public Notebook createUnSyncBackupNB(LucyDBManager dbManager, String name) {
        Notebook notebook = null;
        if (dbManager != null) {
            SQLiteDatabase db = dbManager.getReadableDb();
            String[] args = new String[]{String.valueOf(1), String.valueOf(2), String.valueOf(4)};
            Cursor c = db.query("notes", new String[]{"count(id) as total_count"},
                    "type = 1 and status in (?,?,?)", args, null, null, null, null);
            boolean result = false;
            if (c != null) {
                // count() produces a single row, so only the first column of the first row is
                // read.
                if (c.moveToFirst() && c.getCount() > 0) {
                    int unSyncCount = c.getInt(0);
                    if (unSyncCount > 0) {
                        Logger2.logDebug("LucySync", "There are some unsync notes does not be uploaded, count:"
                                + unSyncCount);
                        result = true;
                    }
                }
                c.close();
            }
            if (result) {
                notebook = createNBByType(dbManager, name, 5);
            }
        }
        return notebook;
    }

    /**
     * Gets the conflict notebook (special type 4), creating it with status 0 if none exists. If
     * the row's title differs from name, or its GUID is empty or differs from guid, it is
     * overwritten with name, eTag, guid and status 0 and saved again, and a failed save returns
     * null. Creation runs findUniqueNBName, so a new notebook that got a suffixed title also takes
     * this path and is saved back under name.
     */
    public Notebook mergeConfictingNB(LucyDBManager dbManager, String name, String eTag, String guid) {
        Notebook notebook = createNBByType(dbManager, name, eTag, guid, 0, 4);
        if (notebook != null
                && (!notebook.getTitle().equals(name) || TextUtils.isEmpty(notebook.getGUID()) || !notebook.getGUID()
                        .equals(guid))) {
            notebook.setTitle(name);
            notebook.setETag(eTag);
            notebook.setGUID(guid);
            notebook.setStatus(0);
            if (!notebook.cloudSave(dbManager)) {
                notebook = null;
            }
        }
        return notebook;
    }

    /**
     * Returns the existing special type 4 notebook, or creates one with status 1 and no eTag or
     * GUID.
     */
    public Notebook createConfictingNB(LucyDBManager dbManager, String name) {
        return createNBByType(dbManager, name, 4);
    }

    /**
     * Returns the existing special type 3 notebook, or creates one with status 1 and no eTag or
     * GUID.
     */
    public Notebook createLargeNB(LucyDBManager dbManager, String name) {
        return createNBByType(dbManager, name, 3);
    }

    private Notebook createNBByType(LucyDBManager dbManager, String name, int typeID) {
        // Defaults are no eTag, no GUID and status 1.
        return createNBByType(dbManager, name, null, null, 1, typeID);
    }

    /**
     * Returns the first notebook of the given special type if one exists, without updating it;
     * otherwise it creates one with needRename set. A null manager, an empty name or a typeID
     * below 2 gives null.
     */
    private Notebook createNBByType(LucyDBManager dbManager, String name, String eTag, String guid, int status,
            int typeID) {
        Notebook notebook = null;
        if (!(dbManager == null || TextUtils.isEmpty(name) || typeID < 2)) {
            // The existing-row lookup reads through mDB, while creation writes through dbManager.
            Object obj = LucyDBItemNavigator.getListByType(this.mDB, typeID);
            if (obj != null && ((List) obj) != null && ((List) obj).size() > 0) {
                notebook = (Notebook) ((List) obj).get(0);
            }
            if (notebook != null) {
                return notebook;
            }
            notebook = create(dbManager, name, eTag, guid, typeID, status, true);
            if (notebook != null) {
                Logger2.logInfo("LucySync", "Create a special type NB successful, type: " + typeID);
            } else {
                Logger2.logInfo("LucySync", "Create a special type NB fail, type: " + typeID);
            }
        }
        return notebook;
    }

    @Override
    public LucyOPResult delelteItems(List<SyncItem> itemList) {
        LucyOPResult result = null;
        if (itemList == null || itemList.size() == 0) {
            Logger2.logWarn("LucySync", "nothing to delete");
        } else {
            List<String> itemGUIDList = new ArrayList();
            for (SyncItem item : itemList) {
                itemGUIDList.add(item.getGUID());
            }
            result = delelteItems(itemGUIDList, false);
        }
        return result;
    }

    @Override
    public LucyOPResult delelteItemsByExclude(List<SyncItem> excludeList) {
        LucyOPResult result = null;
        if (excludeList == null) {
            Logger2.logWarn("LucySync", "nothing to delete");
        } else {
            List<String> excludeGUIDList = new ArrayList();
            for (SyncItem item : excludeList) {
                excludeGUIDList.add(item.getGUID());
            }
            result = delelteItems(excludeGUIDList, true);
        }
        return result;
    }

    /**
     * Same as the SyncItem form but takes GUID strings directly; null or empty lists are rejected.
     */
    public LucyOPResult delelteItemsByGuidList(List<String> itemList) {
        LucyOPResult result = null;
        if (itemList == null || itemList.size() == 0) {
            Logger2.logWarn("LucySync", "nothing to delete");
        } else {
            result = delelteItems(itemList, false);
        }
        return result;
    }

    /**
     * Same as the SyncItem exclusion form; an empty list still reaches delelteItems and deletes
     * all cloud notebooks.
     */
    public LucyOPResult delelteItemsByExclusiveGuidList(List<String> excludeList) {
        LucyOPResult result = null;
        if (excludeList == null) {
            Logger2.logWarn("LucySync", "nothing to delete");
        } else {
            result = delelteItems(excludeList, true);
        }
        return result;
    }

    /**
     * Queues the note_base_dir of synced notes (type 1, non-empty GUID, status not 1, 2 or 4) in
     * trashcan, then deletes every row of any type that has a non-empty GUID and such a status.
     * Any error is logged and rolls the transaction back, because setTransactionSuccessful is then
     * never reached.
     */
    public void deleteAllCloudData() {
        int rows = 0;
        try {
            this.mDB.beginTransaction();
            // The same three values bind the placeholders of both the insert and the delete, so
            // both statements use the same status filter.
            String[] argumentsDelete = new String[]{String.valueOf(1), String.valueOf(2), String.valueOf(4)};
            String insertSQL = "insert into trashcan select note_base_dir from notes where type = 1 and "
                    + "not (guid ='' or guid isNull) and status not in (?,?,?)";
            // The insert must come before the delete, because once the rows are gone their
            // note_base_dir can no longer be selected.
            this.mDB.execSQL(insertSQL, argumentsDelete);
            String whereClause = "not (guid ='' or guid isNull) and status not in (?,?,?)";
            rows = this.mDB.delete("notes", whereClause, argumentsDelete);
            Logger2.logInfo("LucySync", "Delete all:" + String.valueOf(rows));
            this.mDB.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger2.logError("LucySync", ex.getMessage());
        } finally {
            // An IllegalStateException from endTransaction is logged so that the method still
            // returns normally.
            try {
                this.mDB.endTransaction();
            } catch (IllegalStateException ill) {
                Logger2.logError("LucySync", ill.getMessage());
            }
        }
        // Folder cleanup runs outside the transaction and only when rows were deleted.
        if (rows > 0) {
            NoteNavigator.deleteNoteFolders(this.mDB);
        }
    }

    /**
     * Deletes every row with a non-empty GUID except top-level notes (type 1 with parent 0),
     * whatever its status, and reports the affected ids. Returns null when nothing was deleted,
     * when the id query found no rows, or when an error occurred before the result was built.
     */
    public LucyOPResult deleteAllCloudNB() {
        List<Integer> deletedNoteBookIDs = null;
        List<Integer> guidItemIDs = null;
        int r = 0;
        LucyOPResult result = null;
        try {
            this.mDB.beginTransaction();
            // Ids are read inside the same transaction and before the delete, because the rows are
            // gone afterwards.
            Cursor nbCursor = this.mDB.query("notes", new String[]{"id", "parent", "type"},
                    "not (type = 1 and parent = 0) and not (guid ='' or guid isNull)", null, null, null, null);
            if (nbCursor != null) {
                if (nbCursor.moveToFirst()) {
                    deletedNoteBookIDs = new ArrayList();
                    guidItemIDs = new ArrayList();
                    while (true) {
                        int itemID = nbCursor.getInt(0);
                        int itemParent = nbCursor.getInt(1);
                        // A type-1 row adds its id to the first list and its parent to the second;
                        // any other row adds its own id to the second, which never holds
                        // duplicates. For example, note 7 (parent 3), note 8 (parent 3) and a
                        // type-2 row 3 give [7, 8] and [3].
                        if (1 == nbCursor.getInt(2)) {
                            deletedNoteBookIDs.add(Integer.valueOf(itemID));
                            if (!guidItemIDs.contains(Integer.valueOf(itemParent))) {
                                guidItemIDs.add(Integer.valueOf(itemParent));
                            }
                        } else if (!guidItemIDs.contains(Integer.valueOf(itemID))) {
                            guidItemIDs.add(Integer.valueOf(itemID));
                        }
                        if (!nbCursor.moveToNext()) {
                            break;
                        }
                    }
                }
                nbCursor.close();
            }
            // Only child notes (parent not 0) are queued, which matches the delete below, since it
            // keeps top-level notes.
            String insertFolderSQL = "insert into trashcan select note_base_dir from notes where type = 1 and parent <> 0"
                    + " and not (guid ='' or guid isNull)";
            this.mDB.execSQL(insertFolderSQL);
            String whereClause = "not (type = 1 and parent = 0) and not (guid ='' or guid isNull)";
            r = this.mDB.delete("notes", whereClause, null);
            Logger2.logInfo("LucySync", "Delete all:" + String.valueOf(r));
            // The result code is 1 and the two integer lists keep the order in which they were
            // built above.
            if (r > 0 && deletedNoteBookIDs != null && guidItemIDs != null) {
                List<Object> itemValues = new ArrayList(2);
                List<Integer> itemType = new ArrayList(2);
                itemValues.add(deletedNoteBookIDs);
                itemValues.add(guidItemIDs);
                itemType.add(Integer.valueOf(LucyOPResult.RESULT_TYPE_INTLIST));
                itemType.add(Integer.valueOf(LucyOPResult.RESULT_TYPE_INTLIST));
                result = new LucyOPResult(1, itemValues, itemType);
            }
            this.mDB.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger2.logError("LucySync", ex.getMessage());
        } finally {
            try {
                this.mDB.endTransaction();
            } catch (IllegalStateException ill) {
                Logger2.logError("LucySync", ill.getMessage());
            }
        }
        if (r > 0) {
            NoteNavigator.deleteNoteFolders(this.mDB);
        }
        return result;
    }

    /**
     * Core delete of notebooks by GUID. Empty GUIDs are dropped first. Non-exclusive mode targets
     * notebooks (type 2) whose GUID is in the list. Exclusive mode targets notebooks with a
     * non-empty GUID that is not in the list, and an exclusive call left with no GUIDs becomes
     * deleteAllCloudNB. Notes inside the targeted notebooks are queued in trashcan and set to
     * status 3, not deleted; then the notebooks themselves are deleted.
     */
    private LucyOPResult delelteItems(List<String> itemList, boolean isExclusive) {
        LucyOPResult lucyOPResult = null;
        if (itemList != null) {
            List<String> guidList = new ArrayList();
            for (String guid : itemList) {
                if (!TextUtils.isEmpty(guid)) {
                    guidList.add(guid);
                }
            }
            itemList = guidList;
        }
        // A non-exclusive call with nothing left is a no-op that returns null; an exclusive one
        // with nothing left means no cloud notebook is kept.
        if (itemList == null || (itemList.size() == 0 && !isExclusive)) {
            Logger2.logWarn("LucySync", "nothing to delete");
        } else if (itemList.size() == 0 && isExclusive) {
            lucyOPResult = deleteAllCloudNB();
        } else {
            int size = itemList.size();
            int r = 0;
            // Builds one placeholder per GUID. For three GUIDs the builder reaches "(?,?,?," and
            // the trailing comma becomes ")". The list is non-empty here, so there is always a
            // comma to replace.
            StringBuilder indexArguments = new StringBuilder();
            indexArguments.append("(");
            for (int i = 0; i < size; i++) {
                // Every entry is non-empty after the filter above, so the placeholder count equals
                // the length of argumentsDelete used by each statement.
                if (!TextUtils.isEmpty((CharSequence) itemList.get(i))) {
                    indexArguments.append("?,");
                }
            }
            indexArguments.setCharAt(indexArguments.length() - 1, ')');
            String whereClauseParams = indexArguments.toString();
            long startTime = System.currentTimeMillis();
            if (AppConfig.traceMode) {
                Logger2.logInfo("LucySync", "delete NB list performance start");
            }
            try {
                this.mDB.beginTransaction();
                String[] argumentsDelete = itemList.toArray(new String[itemList.size()]);
                Logger2.logInfo("LucySync", "delete NB is Exclusive: " + isExclusive + ", GUIDs:" + argumentsDelete);
                StringBuffer strBufInsert = new StringBuffer();
                StringBuffer strBufOfSelectFolder = new StringBuffer();
                StringBuffer strBufOfSelectNote = new StringBuffer();
                if (isExclusive) {
                    strBufOfSelectNote.append("type = 2 and not (guid ='' or guid isNull) and guid not in ");
                } else {
                    strBufOfSelectNote.append("type = 2 and guid in ");
                }
                strBufOfSelectNote.append(whereClauseParams);
                // Reads the ids of the targeted notebooks before anything is deleted.
                Cursor guidCursor = this.mDB.query("notes", new String[]{"id", "parent"},
                        strBufOfSelectNote.toString(), argumentsDelete, null, null, null);
                List<Integer> deletedNoteBookIDs = null;
                if (guidCursor != null) {
                    if (guidCursor.moveToFirst()) {
                        deletedNoteBookIDs = new ArrayList();
                        while (true) {
                            int itemID = guidCursor.getInt(0);
                            if (!deletedNoteBookIDs.contains(Integer.valueOf(itemID))) {
                                deletedNoteBookIDs.add(Integer.valueOf(itemID));
                            }
                            if (!guidCursor.moveToNext()) {
                                break;
                            }
                        }
                    }
                    guidCursor.close();
                    guidCursor = null;
                }
                // The note selection nests the notebook filter as a subquery, so the GUID
                // placeholders still appear exactly once and argumentsDelete binds every statement
                // below.
                strBufInsert.append("insert into trashcan select note_base_dir from notes where ");
                strBufOfSelectFolder.append(" type = 1 and ");
                strBufOfSelectFolder.append(" parent in ( select id from notes where ");
                strBufOfSelectFolder.append(strBufOfSelectNote);
                strBufOfSelectFolder.append(") ");
                // Reads the ids of the notes inside the targeted notebooks.
                guidCursor = this.mDB.query("notes", new String[]{"id", "parent"},
                        strBufOfSelectFolder.toString(), argumentsDelete, null, null, null);
                List<Integer> guidItemIDs = null;
                if (guidCursor != null) {
                    if (guidCursor.moveToFirst()) {
                        guidItemIDs = new ArrayList();
                        do {
                            guidItemIDs.add(Integer.valueOf(guidCursor.getInt(0)));
                        } while (guidCursor.moveToNext());
                    }
                    guidCursor.close();
                }
                strBufInsert.append(strBufOfSelectFolder);
                strBufInsert.append(";");
                // Order matters: queuing the notes' folders and marking the notes both find
                // parents through the subquery, which matches nothing once the notebooks are
                // deleted below.
                this.mDB.execSQL(strBufInsert.toString(), argumentsDelete);
                ContentValues values = new ContentValues(1);
                values.put("status", Integer.valueOf(3));
                // Notes are kept but marked with status 3; their count is added to r further down.
                int updatedNotes = this.mDB.update("notes", values, strBufOfSelectFolder.toString(), argumentsDelete);
                // Both branches run the same delete, because the mode is already part of
                // strBufOfSelectNote.
                if (isExclusive) {
                    r = 0 + this.mDB.delete("notes", strBufOfSelectNote.toString(), argumentsDelete);
                } else {
                    r = 0 + this.mDB.delete("notes", strBufOfSelectNote.toString(), argumentsDelete);
                }
                Logger2.logInfo("LucySync", String.valueOf(r) + " NB rows deleted!");
                // r counts deleted notebooks plus updated notes, so a call that only changed notes
                // still triggers folder cleanup.
                r += updatedNotes;
                // The result is built only when notebook ids were read. It holds the notebook ids
                // first, then the note ids when there are any.
                if (r > 0 && deletedNoteBookIDs != null) {
                    List<Object> itemValues = new ArrayList(2);
                    List<Integer> itemType = new ArrayList(2);
                    itemValues.add(deletedNoteBookIDs);
                    itemType.add(Integer.valueOf(LucyOPResult.RESULT_TYPE_INTLIST));
                    if (guidItemIDs != null && guidItemIDs.size() > 0) {
                        itemValues.add(guidItemIDs);
                        itemType.add(Integer.valueOf(LucyOPResult.RESULT_TYPE_INTLIST));
                    }
                    lucyOPResult = new LucyOPResult(1, itemValues, itemType);
                }
                Logger2.logInfo("LucySync", String.valueOf(r) + " rows deleted!");
                this.mDB.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger2.logError("LucySync", ex.getMessage());
            } finally {
                try {
                    this.mDB.endTransaction();
                } catch (IllegalStateException ill) {
                    Logger2.logError("LucySync", ill.getMessage());
                }
                // Timing is logged in trace mode even when the transaction failed.
                if (AppConfig.traceMode) {
                    Logger2.logInfo("LucySync", "delete NB list performance End: "
                            + (System.currentTimeMillis() - startTime));
                }
            }
            // Folder removal runs after the transaction has ended and only when r is positive.
            if (r > 0) {
                NoteNavigator.deleteNoteFolders(this.mDB);
            }
        }
        return lucyOPResult;
    }

    /**
     * Returns name when no notebook (type 2) with status other than 3 has it; otherwise it returns
     * the first free name of the form name_1, name_2 and so on. For example, with "Work" and
     * "Work_1" taken it returns "Work_2". A null database or empty name is returned unchanged. The
     * search has no upper bound and stops only at a free title.
     */
    public static String findUniqueNBName(SQLiteDatabase db, String name) {
        String DATE = name;
        if (db != null && !TextUtils.isEmpty(DATE)) {
            boolean isDup = false;
            String nameForCheck = DATE;
            // Rows with status 3 are excluded, so their titles count as free.
            String[] argumentsSelect = new String[]{String.valueOf(2), nameForCheck, String.valueOf(3)};
            Cursor c = null;
            try {
                c = db.query("notes", new String[]{"id"}, "type = ? and title=? and status <> ?", argumentsSelect,
                        null, null, null);
                if (c != null) {
                    if (c.getCount() > 0) {
                        isDup = true;
                    }
                    c.close();
                    c = null;
                }
                if (isDup) {
                    int index = 0;
                    boolean found = false;
                    // append an increasing suffix until the title is free
                    while (!found) {
                        index++;
                        String suffix = name + "_" + index;
                        argumentsSelect = new String[]{String.valueOf(2), nameForCheck + "_" + index,
                                String.valueOf(3)};
                        c = db.query("notes", new String[]{"id"}, "type = ? and title=? and status <> ?",
                                argumentsSelect, null, null, null);
                        // A null cursor counts as free and ends the loop.
                        if (c == null || c.getCount() <= 0) {
                            found = true;
                        } else {
                            found = false;
                        }
                        // Each probe cursor is closed before the next query; the finally block
                        // closes any cursor left open by an exception.
                        if (!(c == null || c.isClosed())) {
                            c.close();
                            c = null;
                        }
                        if (found) {
                            DATE = suffix;
                        }
                    }
                }
            } finally {
                if (!(c == null || c.isClosed())) {
                    c.close();
                }
            }
        }
        return DATE;
    }

    /**
     * Renames a local notebook whose title is localNBTitle: a type 2 row with status not 3 and,
     * when guid is given, an empty or different GUID. The new title is localNBTitle with an
     * underscore suffix chosen by the loop below, and the row is set to status 2 before a change
     * notification and a notebook sync start. A null changeList or an empty title does nothing.
     */
    public void replaceLocalDBName(List<String> changeList, String guid, String localNBTitle) {
        boolean needReplace = false;
        if (changeList != null) {
            if (!TextUtils.isEmpty(localNBTitle)) {
                int id = 0;
                String nameForCheck = localNBTitle;
                String whereClause;
                String[] args;
                if (!TextUtils.isEmpty(guid)) {
                    whereClause = "type = ? and title=? and ((guid ='' or guid isNull) or guid <> ?) and status <> ?";
                    args = new String[]{String.valueOf(2), nameForCheck, guid, String.valueOf(3)};
                } else {
                    whereClause = "type = ? and title=? and status <> ? ";
                    args = new String[]{String.valueOf(2), nameForCheck, String.valueOf(3)};
                }
                // Only the first matching id is renamed.
                Cursor c = this.mDB.query("notes", new String[]{"id"}, whereClause, args, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        id = c.getInt(0);
                        needReplace = true;
                    }
                    c.close();
                }
                if (needReplace) {
                    // The suffix search starts at _1 and checks each candidate against changeList.
                    // For example, with changeList ["Work_1"] and no local "Work_2", pass i = 2
                    // moves to "Work_2" and finds it free locally, and the next pass stops because
                    // "Work_2" is not in changeList.
                    String localNBNewTitle = localNBTitle + "_1";
                    // There are at most 98 passes; if every candidate is still in changeList, the
                    // last one is used anyway.
                    for (int i = 2; i < 100; i++) {
                        boolean isChanged = false;
                        for (String nbTitle : changeList) {
                            if (localNBNewTitle.equals(nbTitle)) {
                                localNBNewTitle = localNBTitle + "_" + i;
                                String[] selectionArgs;
                                if (TextUtils.isEmpty(guid)) {
                                    whereClause = "type = ? and title=? and status <> ?";
                                    selectionArgs = new String[]{String.valueOf(2), nameForCheck + "_" + i,
                                            String.valueOf(3)};
                                } else {
                                    whereClause = "type = ? and title=? and ((guid ='' or guid isNull) or guid <> ?)"
                                            + " and status <> ?";
                                    selectionArgs = new String[]{String.valueOf(2), nameForCheck + "_" + i, guid,
                                            String.valueOf(3)};
                                }
                                Cursor dc = this.mDB.query("notes", new String[]{"id"}, whereClause, selectionArgs,
                                        null, null, null);
                                // If title_i is already taken locally, i is bumped here and the
                                // for-loop bumps it again, so the next pass compares title_(i+1)
                                // with changeList and probes title_(i+2).
                                if (dc != null && dc.getCount() > 0) {
                                    i++;
                                    localNBNewTitle = localNBTitle + "_" + i;
                                }
                                if (!(dc == null || dc.isClosed())) {
                                    dc.close();
                                }
                                // A change leads to another pass; a candidate not in changeList
                                // ends the search.
                                isChanged = true;
                                break;
                            }
                        }
                        if (!isChanged) {
                            break;
                        }
                    }
                    ContentValues values = new ContentValues(1);
                    values.put("title", localNBNewTitle);
                    values.put("status", Integer.valueOf(2));
                    // Title and status are written together by row id, so only the row found above
                    // changes.
                    int rowEffect = this.mDB.update("notes", values, "id=?", new String[]{String.valueOf(id)});
                    // Notification needs a live Context: nothing is sent without mCtxt or once the
                    // Context has been collected.
                    if (rowEffect > 0 && this.mCtxt != null) {
                        Context context = this.mCtxt.get();
                        if (context != null) {
                            NoteNavigator.notifyNoteChanged(context, null, id, 0);
                            NoteNavigator.startNotebookSync(context);
                        }
                    }
                }
            }
        }
    }
}
