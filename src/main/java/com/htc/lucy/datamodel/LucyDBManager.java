/*
 * Wraps a notes SQLite open helper and hands out one cached writable and one cached readable
 * database, each opened on first request and reused afterwards.
 */
package com.htc.lucy.datamodel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.htc.lucy.util.Logger2;

public class LucyDBManager {

    Context context;
    SQLiteDatabase writableDb;
    SQLiteDatabase readableDb;
    SQLiteOpenHelper dbHelper;
    /**
     * Static, so each new instance overwrites it with its own context's package name.
     */
    static String packageName;

    public LucyDBManager(Context context) {
        this.context = context;
        packageName = context.getPackageName();
        dbHelper = new NotesDbHelper(this.context);
    }

    public void close() {
        if (dbHelper != null) {
            dbHelper.close();
            Logger2.logInfo("LucyDBManager","Database closed");
        }
    }

    void recreateDatabase(SQLiteDatabase db) {
        if (dbHelper != null) {
            ((NotesDbHelper)dbHelper).rebuildDatabase(db);
            Logger2.logDebug("Lucy", "Recreate DB");
        }
    }

    public SQLiteDatabase getWritableDb() {
        // The first call may create or upgrade the database through the helper; later calls return
        // the same object.
        if (writableDb == null)
            writableDb = dbHelper.getWritableDatabase();
        return writableDb;
    }

    public SQLiteDatabase getReadableDb() {
        if (readableDb == null)
            readableDb = dbHelper.getReadableDatabase();
        return readableDb;
    }
}
