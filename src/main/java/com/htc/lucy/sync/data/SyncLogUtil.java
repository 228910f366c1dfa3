/*
 * Records each sync session in sync_logs and answers questions about past sessions.
 * writeSyncStartLog inserts the starting row and returns a SyncLog whose mId ties it to that row.
 * The caller fills in state, change id and detail, then passes the same object to writeSyncEndLog,
 * which updates that row. Every reader goes through queryOne, which returns the newest matching
 * row, and database errors are logged rather than thrown.
 */
package com.htc.lucy.sync.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.htc.lucy.util.Logger2;

/**
 * The sync history in table sync_logs: one row per sync session, written when the session starts
 * (state 81, running) and again when it ends (1 success, 11 cancelled, other failures).
 */
public class SyncLogUtil {

    public static final int STATE_SUCCESS = 1;

    public static class SyncLog {
        /**
         * Stays -1 until the start row is inserted; db.insert also returns -1 on failure, so
         * writeSyncEndLog's mId > 0 test then inserts instead of updating.
         */
        public long mId = -1;
        /**
         * 81 marks a running session; the caller sets the final state before writeSyncEndLog
         * writes it.
         */
        public int mState = 81;
        public long mStartTime;
        public long mEndTime;
        public long mChangeId;
        public String mDetailLog;
        public String mSessionId;
    }

    /**
     * The order fixes the column indexes queryOne reads: 0 is id and 6 is change_id.
     */
    private static final String[] COLUMNS = {
            "id", "start_time", "end_time", "state", "detail_log", "session_id", "change_id"
    };

    public static SyncLog writeSyncStartLog(SQLiteDatabase db, String sessionId) {
        SyncLog log = new SyncLog();
        log.mStartTime = System.currentTimeMillis();
        log.mSessionId = sessionId;
        // Without a database the log still carries its start time and session id, so a later end
        // write with a database can insert a complete row.
        if (db == null) {
            return log;
        }
        ContentValues values = new ContentValues();
        values.put("start_time", log.mStartTime);
        values.put("state", log.mState);
        values.put("session_id", sessionId);
        try {
            log.mId = db.insert("sync_logs", null, values);
        } catch (Exception e) {
            Logger2.logError("LucySync", e.getMessage());
        }
        return log;
    }

    public static void writeSyncEndLog(SQLiteDatabase db, SyncLog log, String sessionId) {
        if (db == null || log == null) {
            return;
        }
        log.mEndTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("end_time", log.mEndTime);
        values.put("state", log.mState);
        values.put("change_id", log.mChangeId);
        values.put("detail_log", log.mDetailLog);
        values.put("session_id", sessionId);
        try {
            // Update the start row when it exists; otherwise insert a new row that also carries
            // start_time.
            if (log.mId > 0) {
                db.update("sync_logs", values, "id = ?", new String[] {String.valueOf(log.mId)});
            } else {
                values.put("start_time", log.mStartTime);
                log.mId = db.insert("sync_logs", null, values);
            }
        } catch (Exception e) {
            Logger2.logError("LucySync", e.getMessage());
        }
    }

    public static SyncLog getLatestSyncLog(SQLiteDatabase db) {
        return queryOne(db, null, null);
    }

    public static SyncLog getLastSuccessfulSyncLog(SQLiteDatabase db) {
        return queryOne(db, "state = ?", new String[] {String.valueOf(STATE_SUCCESS)});
    }

    /** True when the latest sync succeeded; false when it failed, was cancelled or none ran yet. */
    public static boolean isPrevSyncSuccess(SQLiteDatabase db) {
        SyncLog log = getLatestSyncLog(db);
        // Only the newest row counts: a success followed by a still-running row (state 81) gives
        // false.
        return log != null && log.mState == STATE_SUCCESS;
    }

    /** The cloud change id reached by the last successful sync, 0 when none. */
    public static long getCurrentSyncChangeId(SQLiteDatabase db) {
        // change_id > 0 skips successful rows whose change id was never set or was zeroed, so
        // after clearAllSyncLogChangId this returns 0.
        SyncLog log = queryOne(db, "state = ? and change_id > 0",
                new String[] {String.valueOf(STATE_SUCCESS)});
        return log != null ? log.mChangeId : 0;
    }

    public static void clearSyncLog(SQLiteDatabase db) {
        if (db != null) {
            db.delete("sync_logs", null, null);
        }
    }

    /**
     * Zeroes the change id on every row, so getCurrentSyncChangeId returns 0 until a later
     * successful sync records one.
     */
    public static void clearAllSyncLogChangId(SQLiteDatabase db) {
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("change_id", 0);
            db.update("sync_logs", values, null, null);
        }
    }

    private static SyncLog queryOne(SQLiteDatabase db, String selection, String[] args) {
        if (db == null) {
            return null;
        }
        SyncLog log = null;
        Cursor c = null;
        try {
            // Highest id first with a limit of 1, so only the newest matching row is read.
            c = db.query("sync_logs", COLUMNS, selection, args, null, null, "id DESC", "1");
            if (c != null && c.moveToFirst()) {
                log = new SyncLog();
                log.mId = c.getLong(0);
                log.mStartTime = c.getLong(1);
                log.mEndTime = c.getLong(2);
                log.mState = c.getInt(3);
                log.mDetailLog = c.getString(4);
                log.mSessionId = c.getString(5);
                log.mChangeId = c.getLong(6);
            }
        } catch (Exception e) {
            // A failed query is logged and yields null, the same result as no matching row.
            Logger2.logError("LucySync", e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return log;
    }
}
