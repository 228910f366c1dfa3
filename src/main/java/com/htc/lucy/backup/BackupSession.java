package com.htc.lucy.backup;

import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.datamodel.Note;
import com.htc.lucy.datamodel.NoteNavigator;
import com.htc.lucy.datamodel.NoteRecord;
import com.htc.lucy.datamodel.ZipUtility;
import com.htc.lucy.util.Logger2;

import java.io.File;
import java.util.ArrayList;

/**
 * One backup or restore run of the system backup agent: the database it reads the notebooks and
 * notes from, and the imports of restored archives.
 */
public class BackupSession {

    final LucyDBManager dbManager;

    public BackupSession(Context context) {
        dbManager = new LucyDBManager(context);
    }

    public ArrayList<NoteRecord> getNotebooks() {
        return NoteNavigator.forNotebook(0, dbManager).listByStatus(2);
    }

    /** Every note that is not deleted. */
    public ArrayList<Note> getNotes() {
        ArrayList<Note> notes = new ArrayList<Note>();
        Cursor c = dbManager.getReadableDb().rawQuery(
                "select id from notes where type = ? and status <> ?", new String[] {"1", "3"});
        if (c != null) {
            while (c.moveToNext()) {
                Note note = NoteNavigator.loadNote(c.getInt(0), dbManager.getReadableDb());
                if (note != null) {
                    notes.add(note);
                }
            }
            c.close();
        }
        return notes;
    }

    /** The id of the local notebook with this title, created when there is none. */
    public String findNotebookId(String title) {
        return NoteNavigator.forNotebook(0, dbManager).findOrCreateNotebook(title, null, true, false);
    }

    public void startImport(Pair<String, String> key, String path, int parentId, ImportCallback callback) {
        new ImportTask(this, key, parentId, callback).execute(path);
    }

    public void close() {
        dbManager.close();
    }

    /** Zips the note folder into outDir/fileName; the archive's path, null on failure. */
    public static String createArchive(String noteDir, String fileName, String outDir) {
        if (noteDir == null) {
            return null;
        }
        File target = new File(outDir, fileName);
        try {
            ZipUtility.zipFolder(new File(noteDir), target);
        } catch (Exception e) {
            Logger2.logError("BackupSession", "archive failed: " + e.getMessage());
            return null;
        }
        return target.getAbsolutePath();
    }
}
