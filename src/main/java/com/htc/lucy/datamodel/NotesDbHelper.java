/*
 * Creates and migrates the SQLite store behind the notes app: notes, a display_items listing copy,
 * resources, sync logs, a key-value table and a trashcan table. onCreate builds the whole
 * version-12 schema in one transaction and then stores fresh cipher keys. onUpgrade walks every
 * version between the old and new numbers through applyUpgradeStep, so each case only has to lift
 * the schema from the version just before it. Triggers on notes copy inserts, deletes and
 * single-column updates into display_items, matched by type and id, and several upgrade steps drop
 * and re-create them after adding columns. rebuildDatabase drops everything and runs onCreate
 * again.
 */
package com.htc.lucy.datamodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import com.htc.lucy.LucyApplication;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteCipher;
import com.htc.lucy.util.NoteUtils;

import java.security.NoSuchAlgorithmException;

public class NotesDbHelper extends SQLiteOpenHelper {

    /**
     * Schema for fresh installs only; upgraded databases get their columns from applyUpgradeStep.
     * A new column must be added both here and in a new upgrade step, or fresh and upgraded
     * databases will differ. iscloud defaults to 1 here, while step 5 adds it with default 0.
     */
    private String notesTableSql = "CREATE TABLE IF NOT EXISTS notes ("
            + "id integer PRIMARY KEY AUTOINCREMENT,"
            + "title text,"
            + "create_time text,"
            + "modified_time text,"
            + "thumbnail_path text,"
            + "last_cursor_position text,"
            + "note_base_dir text,"
            + "calendar_event text,"
            + "type integer,"
            + "special_nb_type integer NOT NULL DEFAULT "
            + "1,"
            + "drawing_path text,"
			+ "template text,"
			+ "status integer NOT NULL DEFAULT "
			+ "0,"
			+ "guid text,"
			+ "etag text,"
			+ "parent integer,"
			+ "iscloud  BOOLEAN DEFAULT 1,"
			+ "published_id text,"
			+ "text_content text,"
            + "seq_order integer);";

    /**
     * Rows are written only by the triggers on notes and by upgrade steps. The composite key
     * (type, id) lets two rows share an id when their types differ. g_order exists only here and
     * is set by the triggers.
     */
    private String displayItemsTableSql = "CREATE TABLE IF NOT EXISTS display_items ("
            // same column as notes
            + "type integer,"
            + "id integer,"
            + "special_nb_type integer NOT NULL DEFAULT "
            + "1,"
            + "seq_order integer,"
            + "title text,"
            + "modified_time text,"
            + "thumbnail_path text,"
            + "parent integer,"
            + "g_order integer,"
            + "text_content text,"
            // for folder only
            + "number integer,"
            // for note only
            + "calendar_event text,"
			+ "status integer NOT NULL DEFAULT "
			+ "0,"
			+ "guid text,"
			+ "etag text,"
			+ "iscloud  BOOLEAN DEFAULT 1,"
			+ "published_id text,"
            + "PRIMARY KEY (type,id) );";

    private String trashcanTableSql = "CREATE TABLE IF NOT EXISTS trashcan ("
            + "note_base_dir text" + " );";
    
    /**
     * k is the primary key, so each key has at most one row.
     */
    private String kvTableSql = "CREATE TABLE IF NOT EXISTS kv ("
    		+ "k text PRIMARY KEY, "
    		+ "v text);";

	/**
	 * note_id has no ON DELETE action, so note_delete_sync removes a note's resources itself.
	 */
	private String resourcesTableSql = "CREATE TABLE IF NOT EXISTS "
			+ "resources"
			+ " (id"
			+ " integer PRIMARY KEY AUTOINCREMENT,"
			+ "guid text,"
			+ "etag text,"
			+ "note_id INTEGER REFERENCES notes(id),"
			+ "path text,"
			+ "storage_type integer,"
			+ "mime_type text,"
			+ "hash text,"
			+ "type integer,"
			+ "revision integer,"
			+ "status integer NOT NULL DEFAULT 0,"
			+ "file_size BIGINT NOT NULL DEFAULT 0);";

	private String syncLogsTableSql = "CREATE TABLE IF NOT EXISTS sync_logs"
			+ " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "start_time BIGINT,"
			+ "end_time BIGINT INTEGER NOT NULL DEFAULT 0,"
			+ "state INTEGER NOT NULL DEFAULT 81,"
			+ "detail_log text,"
			+ "session_id text,"
			+ "change_id BIGINT INTEGER NOT NULL DEFAULT 0);";

    /**
     * Indexes back ordering by seq_order and g_order and lookups of notes by parent.
     */
    private String displayOrderIndexSql = "CREATE INDEX display_order ON "
            + "display_items(seq_order);";

    private String notesParentIndexSql = "CREATE INDEX notes_parent ON "
            + "notes(parent);";

    private String displayGorderIndexSql = "CREATE INDEX display_gorder ON "
            + "display_items(g_order);";

    /**
     * Copies a new note into display_items with number 0, then sets its g_order one above the
     * current maximum. The new row's g_order is still null and max ignores nulls, so on an empty
     * table ifnull turns null into 0 and the row gets 1; with an existing maximum of 5 it gets 6.
     */
    private String noteInsertTriggerSql = "CREATE TRIGGER note_insert_sync"
            + " AFTER INSERT ON notes "
            + " BEGIN "
            + " INSERT INTO display_items ("
            + "id, "
            + "type, "
            + "special_nb_type, "
            + "title, "
            + "thumbnail_path, "
            + "parent,"
            + "seq_order, "
            + "modified_time, "
            + "number, "
            + "calendar_event, "
            + "type, "
            + "guid, "
            + "etag, "
            + "iscloud, "
            + "published_id, "
            + "text_content"
            + ") values ("
            + "new.id, "
            + "new.type, "
            + "new.special_nb_type, "
            + "new.title, "
            + "new.thumbnail_path, "
            + "new.parent, "
            + "new.seq_order, "
            + "new.modified_time, "
            + "0, "
            + "new.calendar_event, "
            + "new.type, "
            + "new.guid, "
            + "new.etag, "
            + "new.iscloud, "
            + "new.published_id, "
            + "new.text_content"
            + ");"

            + " UPDATE display_items"
            + " SET g_order"
            + " = (select ifnull(max("
            + "g_order"
            + "),0)+1 from display_items)"
            + " WHERE id"
            + "=new.id"
            + ";"

            + " END;";

    /**
     * Deletes every display row carrying the old id, whatever its type, and every resource whose
     * note_id is that id.
     */
    private String noteDeleteTriggerSql = "CREATE TRIGGER note_delete_sync"
            + " AFTER DELETE ON "
            + "notes BEGIN"
            + " DELETE FROM display_items WHERE old.id"
            + "=id;"
            + " DELETE FROM resources WHERE old.id=note_id;"
            + " END;";

    /**
     * Each AFTER UPDATE OF trigger copies one column to the display row with the note's new type
     * and old id. It fires only when an UPDATE sets that column, and no trigger copies type, so a
     * changed type leaves the display row unmatched (see step 8).
     */
    private String noteUpdateTitleTriggerSql = "CREATE TRIGGER "
            + "note_update_title_sync"
            + " AFTER UPDATE OF title ON notes"
            + " BEGIN"
            + " UPDATE display_items SET title = new."
            + "title WHERE type"
            + "=new.type"
            + " AND id=old.id;"
            + " END;";

    private String noteUpdateMtimeTriggerSql = "CREATE TRIGGER note_update_mtime_sync"
            + " AFTER UPDATE OF modified_time ON "
            + "notes BEGIN"
            + " UPDATE display_items"
            + " SET modified_time"
            + " = new.modified_time"
            + " WHERE type=new.type"
            + " AND id=old.id;"
            + " END;";

    private String noteUpdateThumbnailPathTriggerSql = "CREATE TRIGGER "
            + "note_update_tpath_sync"
            + " AFTER UPDATE OF thumbnail_path ON "
            + "notes BEGIN UPDATE "
            + "display_items SET thumbnail_path = new."
            + "thumbnail_path WHERE type"
            + "=new.type AND id="
            + "old.id;" + " END;";

    private String noteUpdateCalendarEventTriggerSql = "CREATE TRIGGER "
            + "note_update_calendar_event_sync"
            + " AFTER UPDATE OF calendar_event ON "
            + "notes BEGIN UPDATE "
            + "display_items SET calendar_event = new."
            + "calendar_event WHERE type"
            + "=new.type AND id="
            + "old.id;" + " END;";

    /**
     * Besides copying seq_order, moves the row to the top of g_order: with a current maximum of 9
     * it gets 10. There is no ifnull, since the row being updated already exists in display_items.
     */
    private String noteUpdateSeqOrderTriggerSql = "CREATE TRIGGER "
            + "note_update_seqorder_sync"
            + " AFTER UPDATE OF seq_order ON "
            + "notes BEGIN"
            + " UPDATE display_items SET seq_order"
            + " = new.seq_order WHERE type"
            + "=new.type AND id="
            + "old.id;"

            + " UPDATE display_items SET g_order"
            + " = (select max(g_order"
            + ")+1 from display_items)"
            + " WHERE type"
            + "=new.type AND id="
            + "old.id"
            + ";"

            + " END;";

    /**
     * The final UPDATE counts type 1 notes still under the old parent whose status is not 3 and
     * stores the count in number on the old parent's type 2 display row. For example, if parent 5
     * held three such notes and one moves out, number becomes 2. Only the old parent's count is
     * recomputed.
     */
    private String noteUpdateParentTriggerSql = "CREATE TRIGGER "
            + "note_update_parent_sync"
            + " AFTER UPDATE OF parent ON "
            + "notes BEGIN"
            + " UPDATE display_items SET "
            + "parent = new.parent"
            + " WHERE type=new.type"
            + " AND id=old.id;"

            // then modify g_order to move it to the top
            + " UPDATE display_items SET g_order"
            + " = (select max(g_order"
            + ")+1 from display_items)"
            + " WHERE type"
            + "=new.type AND id="
            + "old.id"
            + ";"

            // then update count for old parent
            + " UPDATE display_items SET number"
            + "=(select count() from notes where "
            + "type = 1"
            + " and parent=old.parent"
            + " and status <> 3"
            + " ) where type=2"
            + " and id=old.parent"
            + ";"

            + " END;";


	private String noteUpdateStatusTriggerSql = "CREATE TRIGGER "
			+ "note_update_status_sync"
			+ " AFTER UPDATE OF status ON "
			+ "notes BEGIN"
			+ " UPDATE display_items SET "
			+ "status = new.status"
			+ " WHERE type=new.type"
			+ " AND id=old.id;"
			+ " END;";

	private String noteUpdateGuidTriggerSql = "CREATE TRIGGER "
			+ "note_update_guid_sync"
			+ " AFTER UPDATE OF guid ON "
			+ "notes BEGIN"
			+ " UPDATE display_items SET "
			+ "guid = new.guid"
			+ " WHERE type=new.type"
			+ " AND id=old.id;"
			+ " END;";

	private String noteUpdateEtagTriggerSql = "CREATE TRIGGER "
			+ "note_update_etag_sync"
			+ " AFTER UPDATE OF etag ON "
			+ "notes BEGIN"
			+ " UPDATE display_items SET "
			+ "etag = new.etag"
			+ " WHERE type=new.type"
			+ " AND id=old.id;"
			+ " END;";

	private String noteUpdateIscloudTriggerSql = "CREATE TRIGGER "
			+ "note_update_iscloud_sync"
			+ " AFTER UPDATE OF iscloud ON "
			+ "notes BEGIN"
			+ " UPDATE display_items SET "
			+ "iscloud = new.iscloud"
			+ " WHERE type=new.type"
			+ " AND id=old.id;"
			+ " END;";

	private String noteUpdatePublishedIdTriggerSql = "CREATE TRIGGER "
			+ "note_update_published_id_sync"
			+ " AFTER UPDATE OF published_id ON "
			+ "notes BEGIN"
			+ " UPDATE display_items SET "
			+ "published_id = new.published_id"
			+ " WHERE type=new.type"
			+ " AND id=old.id;"
			+ " END;";


    private String noteUpdateTextContentTriggerSql = "CREATE TRIGGER "
			+ "note_update_text_content_sync"
			+ " AFTER UPDATE OF text_content ON "
            + "notes BEGIN"
			+ " UPDATE display_items SET "
            + "text_content = new.text_content"
			+ " WHERE type=new.type"
			+ " AND id=old.id;"
            + " END;";

    private String noteUpdateSpecialNbTypeTriggerSql = "CREATE TRIGGER "
            + "note_update_special_nb_type_sync"
            + " AFTER UPDATE OF special_nb_type ON "
            + "notes BEGIN"
            + " UPDATE display_items SET "
            + "special_nb_type = new.special_nb_type"
            + " WHERE type=new.type"
            + " AND id=old.id;"
            + " END;";


    /**
     * IF EXISTS lets an upgrade step drop a trigger before re-creating it even on a database that
     * never had it. The CREATE TRIGGER strings lack IF NOT EXISTS, so the drop must come first.
     */
    private String dropNoteInsertTriggerSql = "DROP TRIGGER IF EXISTS "
            + "note_insert_sync;";

    private String dropNoteUpdateSeqOrderTriggerSql = "DROP TRIGGER IF EXISTS "
            + "note_update_seqorder_sync;";

    private String dropNoteUpdateParentTriggerSql = "DROP TRIGGER IF EXISTS "
            + "note_update_parent_sync;";

	private String dropNoteDeleteTriggerSql = "DROP TRIGGER IF EXISTS "
			+ "note_delete_sync;";

	private String dropNoteUpdateStatusTriggerSql = "DROP TRIGGER IF EXISTS "
			+ "note_update_status_sync;";

	private String dropNoteUpdateGuidTriggerSql = "DROP TRIGGER IF EXISTS "
			+ "note_update_guid_sync;";

	private String dropNoteUpdateEtagTriggerSql = "DROP TRIGGER IF EXISTS "
			+ "note_update_etag_sync;";

	private String dropNoteUpdateIscloudTriggerSql = "DROP TRIGGER IF EXISTS "
			+ "note_update_iscloud_sync;";

	private String dropNoteUpdatePublishedIdTriggerSql = "DROP TRIGGER IF EXISTS "
			+ "note_update_published_id_sync;";

    private String dropNoteUpdateTextContentTriggerSql = "DROP TRIGGER IF EXISTS "
			+ "note_update_text_content_sync;";

    private String dropNoteUpdateSpecialNbTypeTriggerSql = "DROP TRIGGER IF EXISTS "
            + "note_update_special_nb_type_sync;";

	/**
	 * Version 12 drives onUpgrade. Raising it needs a matching case in applyUpgradeStep, or the
	 * default branch throws.
	 */
	public NotesDbHelper(Context context) {
		super(context, "htcnotes.db", null, 12);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// A transaction groups the whole schema. If any statement throws,
			// setTransactionSuccessful is skipped, so endTransaction rolls everything back.
			db.beginTransaction();
			db.execSQL("PRAGMA cache_size = 8000;");
			db.execSQL("PRAGMA temp_store = MEMORY;");
			db.execSQL(notesTableSql);
			db.execSQL(displayItemsTableSql);
			db.execSQL(trashcanTableSql);
			db.execSQL(kvTableSql);
			db.execSQL(resourcesTableSql);
			db.execSQL(syncLogsTableSql);
			db.execSQL(notesParentIndexSql);
			db.execSQL(displayOrderIndexSql);
			db.execSQL(displayGorderIndexSql);
			db.execSQL(noteInsertTriggerSql);
			db.execSQL(noteDeleteTriggerSql);
			db.execSQL(noteUpdateParentTriggerSql);
			db.execSQL(noteUpdateTitleTriggerSql);
			db.execSQL(noteUpdateSeqOrderTriggerSql);
			db.execSQL(noteUpdateMtimeTriggerSql);
			db.execSQL(noteUpdateThumbnailPathTriggerSql);
			db.execSQL(noteUpdateCalendarEventTriggerSql);
			db.execSQL(noteUpdateStatusTriggerSql);
			db.execSQL(noteUpdateGuidTriggerSql);
			db.execSQL(noteUpdateEtagTriggerSql);
			db.execSQL(noteUpdateIscloudTriggerSql);
			db.execSQL(noteUpdatePublishedIdTriggerSql);
			db.execSQL(noteUpdateTextContentTriggerSql); 
			db.execSQL(noteUpdateSpecialNbTypeTriggerSql);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger2.logError("LucyDBOpenHelper", e.getMessage()); 
		} finally {
            try {
                db.endTransaction();
            } catch (IllegalStateException e) {
                Logger2.logError("LucyDBOpenHelper", e.getMessage()); 
            }
            
            // Runs after the transaction has ended and whether or not the schema was created; a
            // failed key generation is only logged.
            try {
                NoteCipher.storeNewKeys(db);
            } catch (NoSuchAlgorithmException e) {
                Logger2.logError("LucyDBOpenHelper", "This should not happened!"); 
                e.printStackTrace();
            }
		}
	}

    
    /**
     * Upgrades one version step at a time.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldV, final int newV) {
        Logger2.logError("LucyDBOpenHelper", "DB upgrade from: " + oldV + " to: " + newV); 
        // Runs each intermediate step in order, e.g. 9 to 12 applies steps 10, 11 and 12. If newV
        // is not greater than oldV, nothing runs.
        if (newV > oldV) {
            for (int v = oldV + 1; v <= newV; v++) {
                applyUpgradeStep(db, v);
            }
        }
    }
    
    /**
     * Inspect the new version and apply the step to upgrade from prior version.
     */
    private void applyUpgradeStep(final SQLiteDatabase db, final int newVersion) {
        Pair<String, String> keyPair;
        switch (newVersion) {
            case 1: {
                break;
            }
            // Adds calendar_event to display_items and re-creates the insert trigger so new rows
            // copy it. The UPDATE then fills the column for rows already present from the note
            // with the same id.
            case 2: {
                addColumn(db, "display_items", "calendar_event",
                        "text");
                db.execSQL(dropNoteInsertTriggerSql);
                db.execSQL(noteInsertTriggerSql);
                db.execSQL(noteUpdateCalendarEventTriggerSql);

                String updateSql = "Update display_items"
                        + " set calendar_event =  (Select "
                        + "notes.calendar_event From "
                        + "notes Where display_items"
                        + ".id = notes.id"
                        + ")  Where display_items.id"
                        + " in  (Select id From notes"
                        + " Where display_items.id"
                        + " = notes.id)";

                db.execSQL(updateSql);
                break;
            }
            // Re-creates the three triggers that set g_order. The UPDATE gives type 2 rows without
            // a g_order a value above the current maximum (or 1 when none is set) plus their
            // seq_order: a maximum of 7 and seq_order 3 give 10.
            case 3: {
                db.execSQL(dropNoteInsertTriggerSql);
                db.execSQL(dropNoteUpdateSeqOrderTriggerSql);
                db.execSQL(dropNoteUpdateParentTriggerSql);

                db.execSQL(noteInsertTriggerSql);
                db.execSQL(noteUpdateSeqOrderTriggerSql);
                db.execSQL(noteUpdateParentTriggerSql);

                String updateSql = "Update display_items"
                        + " set g_order = (select ifnull(max("
                        + "g_order),1) from display_items)+"
                        + "display_items.seq_order"
                        + " Where type"
                        + " = 2"
                        + " and g_order"
                        + " isNull";

                db.execSQL(updateSql);
                break;
            }
            // Creates kv and stores a new key pair. If key generation throws, keyPair stays null
            // and no encryption is started.
            case 4: {
                Logger2.logDebug("LucyDBOpenHelper", "db upgrade to " + newVersion);
                db.execSQL(kvTableSql);
                keyPair = null;

                try {
                    keyPair = NoteCipher.storeNewKeys(db);
                } catch (NoSuchAlgorithmException e) {
                    Logger2.logError("LucyDBOpenHelper", "This should not happened!");
                    e.printStackTrace();
                }
                Logger2.logDebug("LucyDBOpenHelper", "start encrypt original notes");
                if (keyPair != null) {
                    // Encryption runs on a new thread with this same database object, so the
                    // upgrade returns without waiting for it.
                    new Thread(new NoteEncryptTask(this, keyPair, db)).start();
                }
                break;
            }
            case 5: {
                long currentTime = System.currentTimeMillis();
                if (AppConfig.traceMode) {
                    Logger2.logInfo("LucyDBOpenHelper", "Handle onUpgrade for 5 Start");
                }

                // Adds the sync columns to both tables; addColumn logs and skips a column that
                // cannot be added, so the step goes on.
                addColumn(db, "notes", "status",
                        "integer NOT NULL DEFAULT 0");
                addColumn(db, "notes", "guid",
                        "text");
                addColumn(db, "notes", "etag",
                        "text");
                addColumn(db, "notes", "iscloud",
                        "BOOLEAN DEFAULT 0");
                addColumn(db, "notes", "published_id",
                        "text");
                addColumn(db, "display_items", "status",
                        "integer NOT NULL DEFAULT 0");
                addColumn(db, "display_items", "guid",
                        "text");
                addColumn(db, "display_items", "etag",
                        "text");
                addColumn(db, "display_items", "iscloud",
                        "BOOLEAN DEFAULT 0");
                addColumn(db, "display_items", "published_id",
                        "text");
                db.execSQL(resourcesTableSql);
                // The insert and delete triggers are dropped and re-created so that inserts copy
                // the new columns and deletes also clear resources.
                db.execSQL(dropNoteInsertTriggerSql);
                db.execSQL(dropNoteDeleteTriggerSql);
                db.execSQL(dropNoteUpdateStatusTriggerSql);
                db.execSQL(dropNoteUpdateGuidTriggerSql);
                db.execSQL(dropNoteUpdateEtagTriggerSql);
                db.execSQL(dropNoteUpdateIscloudTriggerSql);
                db.execSQL(dropNoteUpdatePublishedIdTriggerSql);
                db.execSQL(noteInsertTriggerSql);
                db.execSQL(noteDeleteTriggerSql);
                db.execSQL(noteUpdateStatusTriggerSql);
                db.execSQL(noteUpdateGuidTriggerSql);
                db.execSQL(noteUpdateEtagTriggerSql);
                db.execSQL(noteUpdateIscloudTriggerSql);
                db.execSQL(noteUpdatePublishedIdTriggerSql);
                // Visits type 2 notes in ascending seq_order, giving each the current time as
                // modified_time and status 1. Both writes fire their copy triggers.
                Cursor cursor = db.query("notes",
                        new String[]{"id"},
                        "type = 2",
                        null,
                        null,
                        null,
                        "seq_order asc");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            String id = cursor.getString(0);
                            ContentValues cv = new ContentValues(2);
                            long modifiedDate = System.currentTimeMillis();
                            cv.put("modified_time", modifiedDate);
                            cv.put("status", 1);
                            db.update("notes", cv, "id = ?", new String[]{id});
                            // The 1 ms pause spaces the timestamps, so later notes in seq_order
                            // get times no earlier than those before them.
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                // Sets every note, type 2 ones included, to status 6 and iscloud 1; only type 1
                // notes are then moved on by migrateStatusSixNotes.
                db.execSQL("update notes set status = 6, iscloud = 1");

                migrateStatusSixNotes(db);

                if (AppConfig.traceMode) {
                    Logger2.logInfo("LucyDBOpenHelper",
                            "Handle onUpgrade for 5 End: " + (System.currentTimeMillis() - currentTime));
                }
                break;
            }
            // Creates sync_logs and re-creates the parent trigger from the current string.
            case 6: {
                db.execSQL(syncLogsTableSql);
                db.execSQL(dropNoteUpdateParentTriggerSql);
                db.execSQL(noteUpdateParentTriggerSql);
                break;
            }
            case 7:
                addColumn(db, "sync_logs",
                        "change_id", "BIGINT INTEGER NOT NULL DEFAULT 0");
                break;
            // Adds special_nb_type to both tables with default 1 and re-creates the triggers that
            // copy it.
            case 8: {
                addColumn(db, "notes", "special_nb_type",
                        "integer NOT NULL DEFAULT 1");
                addColumn(db, "display_items", "special_nb_type",
                        "integer NOT NULL DEFAULT 1");
                db.execSQL(dropNoteInsertTriggerSql);
                db.execSQL(dropNoteUpdateSpecialNbTypeTriggerSql);
                db.execSQL(noteInsertTriggerSql);
                db.execSQL(noteUpdateSpecialNbTypeTriggerSql);

                // Each note with a type above 2 keeps that value in special_nb_type and becomes
                // type 2. For example, note 8 of type 4 ends with type 2 and special_nb_type 4.
                Cursor earthCursor = db.query("notes",
                        new String[]{
                                "id",
                                "type"},
                        "type > 2",
                        null, null, null, null);
                if (earthCursor != null) {
                    if (earthCursor.moveToFirst()) {
                        do {
                            String noteId = earthCursor.getString(0);
                            int type = earthCursor.getInt(1);
                            ContentValues dataInfo = new ContentValues(2);
                            dataInfo.put("special_nb_type", type);
                            dataInfo.put("type", 2);
                            db.update("notes",
                                    dataInfo,
                                    "id = ?",
                                    new String[]{noteId});
                            // The display row still carries the old type, since no trigger copies
                            // type, so it is matched on the old type and given the same two
                            // values.
                            db.update("display_items",
                                    dataInfo,
                                    "id = ? AND type = ?",
                                    new String[]{noteId, String.valueOf(type)});
                        } while (earthCursor.moveToNext());
                    }
                    earthCursor.close();
                }
                break;
            }
            // Case labels may appear in any order; onUpgrade still calls 9 before 10.
            case 10:
                // need to do nothing.
                break;
            // Adds text_content to notes and re-creates the triggers that copy it. The UPDATE
            // fills it from the display row with the same id and type; notes without one get null.
            case 9:
                addColumn(db, "notes", "text_content", "text");
                db.execSQL(dropNoteInsertTriggerSql);
                db.execSQL(dropNoteUpdateTextContentTriggerSql);
                db.execSQL(noteInsertTriggerSql);
                db.execSQL(noteUpdateTextContentTriggerSql);

                String updateSql = "update notes set text_content = (select text_content from display_items where id = notes.id and type = notes.type)";

                db.execSQL(updateSql);
                break;
            // Adds session_id to sync_logs.
            case 11:
                addColumn(db, "sync_logs", "session_id", "text");
                break;
			// Makes no schema change; it only calls NoteUtils.triggerMoveFullNote with the
			// application context.
			case 12:
				Logger2.logDebug("Lucy", "upgrade db version 12");
				NoteUtils.triggerMoveFullNote(LucyApplication.getAppContext());
				break;

            // Reached by any version without a case, e.g. 13 after the constructor's version is
            // raised without a new step.
            default:
                throw new IllegalStateException("Don't know how to upgrade to " + newVersion);
        }
    }

	/**
	 * For each type 1 note at status 6, records its resources and sets status 1 under a savepoint
	 * of its own. A failure is logged and the loop goes on to the next note. Returns at once for a
	 * null db.
	 */
	private void migrateStatusSixNotes(SQLiteDatabase db) {
		if (db == null) {
			return;
		}
		Cursor cs = db.query("notes",
				new String[]{"id", "note_base_dir"},
				"type = 1 and status = 6",
				null, null, null, null);
		if (cs != null) {
			if (cs.moveToFirst()) {
				do {
					// Each note gets a savepoint of its own inside the upgrade transaction, so a
					// failure undoes only that note's resource rows and status change.
					int noteId = cs.getInt(0);
					String noteBaseDir = cs.getString(1);
					boolean migrated = false;
					try {
						db.execSQL("SAVEPOINT migrate_note;");
						ResourceManager.insertResources(db, noteId, noteBaseDir);
						ContentValues cv = new ContentValues(1);
						cv.put("status", 1);
						db.update("notes", cv, "id = ?", new String[]{String.valueOf(noteId)});
						migrated = true;
					} catch (Exception e) {
						Logger2.logError("Lucy", e.getMessage());
					} finally {
						try {
							if (!migrated) {
								// The leading semicolon keeps the platform from treating this
								// statement as an abort of the enclosing transaction.
								db.execSQL(";ROLLBACK TO migrate_note;");
							}
							// ROLLBACK TO leaves the savepoint open, so RELEASE follows on both
							// paths; without it, savepoints would pile up across loop turns.
							db.execSQL("RELEASE migrate_note;");
						} catch (Exception e) {
							Logger2.logError("LucyDBOpenHelper", e.getMessage());
						}
					}
				} while (cs.moveToNext());
			}
			cs.close();
		}
	}

    /**
     * Overriding this replaces SQLiteOpenHelper's default, which throws on a downgrade; the schema
     * is left as it is.
     */
    @Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger2.logError("LucyDBOpenHelper", "DB downgrade from: " + oldVersion + " to: " + newVersion); 
	}

    /**
     * Drops every table, index and trigger, then runs onCreate, which also stores a new key pair.
     */
    final void rebuildDatabase(SQLiteDatabase db) {
        dropAllTables(db);
        onCreate(db);
    }

    private void dropAllTables(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            db.execSQL("DROP TABLE IF EXISTS " + "notes");
            db.execSQL("DROP TABLE IF EXISTS " + "display_items");
            db.execSQL("DROP TABLE IF EXISTS " + "trashcan");
            db.execSQL("DROP TABLE IF EXISTS " + "kv");
            db.execSQL("DROP TABLE IF EXISTS " + "resources");
			db.execSQL("DROP TABLE IF EXISTS " + "sync_logs");
            // Dropping a table in SQLite also drops its indexes and triggers, so IF EXISTS keeps
            // these later drops from failing.
            db.execSQL("DROP INDEX IF EXISTS " + "display_order");
            db.execSQL("DROP INDEX IF EXISTS " + "display_gorder");
            db.execSQL("DROP INDEX IF EXISTS " + "notes_parent");
            // Clearing sqlite_sequence restarts the AUTOINCREMENT ids of the re-created tables at
            // 1.
            db.execSQL("delete from sqlite_sequence;");
            db.execSQL("DROP TRIGGER IF EXISTS " + "note_insert_sync");
            db.execSQL("DROP TRIGGER IF EXISTS " + "note_delete_sync");
            db.execSQL("DROP TRIGGER IF EXISTS " + "note_update_parent_sync");
            db.execSQL("DROP TRIGGER IF EXISTS " + "note_update_seqorder_sync");
            db.execSQL("DROP TRIGGER IF EXISTS " + "note_update_title_sync");
            db.execSQL("DROP TRIGGER IF EXISTS " + "note_update_mtime_sync");
            db.execSQL("DROP TRIGGER IF EXISTS " + "note_update_tpath_sync");
            db.execSQL("DROP TRIGGER IF EXISTS " + "note_update_calendar_event_sync");
            db.execSQL("DROP TRIGGER IF EXISTS " + "note_update_status_sync");
            db.execSQL("DROP TRIGGER IF EXISTS " + "note_update_guid_sync");
            db.execSQL("DROP TRIGGER IF EXISTS " + "note_update_etag_sync");
            db.execSQL("DROP TRIGGER IF EXISTS " + "note_update_iscloud_sync");
            db.execSQL("DROP TRIGGER IF EXISTS " + "note_update_published_id_sync");
            db.execSQL("DROP TRIGGER IF EXISTS " + "note_update_text_content_sync");
            db.execSQL("DROP TRIGGER IF EXISTS " + "note_update_special_nb_type_sync");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.logError("LucyDBOpenHelper", e.getMessage()); 
        } finally {
            try {
                db.endTransaction();
            } catch (IllegalStateException e) {
                Logger2.logError("LucyDBOpenHelper", e.getMessage()); 
            }
        }
    }

	/**
	 * Appends a column with the given type and constraints. An SQLiteException, such as the column
	 * already existing, is logged and swallowed, so the calling upgrade step continues.
	 */
	private void addColumn(SQLiteDatabase db, String table, String columnName, String update) {
		try {
			db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + columnName + " " + update);
		} catch (SQLiteException e) {
			e.printStackTrace();
			StringBuffer sb = new StringBuffer();
			sb.append("addColumn ").append(columnName).append(" to ").append(table).append("failed.");
			Logger2.logError("LucyDBOpenHelper", sb.toString());
		}
	}

}
