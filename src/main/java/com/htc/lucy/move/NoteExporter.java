/*
 * Moves notes from the app's data directory to its files directory and rewrites the database to
 * match. exportOneFile loads one note and rewrites the paths embedded in its document so they
 * point at the new directory. It writes the result as document_e.json in the new base directory
 * through SyncUtil, copies the resource files, and then updates the resource and note rows inside
 * one transaction. exportFullFile reads every note id and calls exportOneFile for each, with a
 * short pause between notes. A failing step returns early, which leaves the transaction unmarked
 * so its row updates roll back, while files already copied stay on disk.
 */
package com.htc.lucy.move;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.datamodel.NoteNavigator;
import com.htc.lucy.datamodel.Note;
import com.htc.lucy.datamodel.Resource;
import com.htc.lucy.datamodel.ResourceManager;
import com.htc.lucy.sync.SyncUtil;
import com.htc.lucy.util.FileUtils;
import com.htc.lucy.util.NoteUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NoteExporter {
    private static final String TAG = "Lucy";

    private static final String TABLE_NOTES = "notes";
    private static final String TABLE_RESOURCES = "resources";

    /**
     * These are the document names in a note's base directory; either one, both or neither may be
     * present.
     */
    private static final String DOCUMENT_PATH_ENCRPT = "document_e.json";
    private static final String DOCUMENT_PATH_DECRPT = "document.json";

    /**
     * Work files created in the new base directory while the document's paths are rewritten; both
     * are deleted once the new-document step has run, whether it succeeded or not.
     */
    private static final String TEMP_FILE = "temp.json";
    private static final String REPLACE_FILE = "replace.json";

    private static final String JSON_RESOURCE_FOLDER = "resource";
    private static final String LUCY_NOTES_FOLDER = "LucyNotes";

    /**
     * Used to split the directory paths when their escaped forms are built, so those paths are
     * expected to use '/' separators.
     */
    private static final String SEPARATOR = "/";
    private static final String RESOURCE_PATH_COL = "path";

    private LucyDBManager dbHelper;

    /**
     * A null helper is accepted; both export methods then return without doing anything.
     */
    public NoteExporter(LucyDBManager dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * A note is moved only if it exists and its base dir starts with the data dir. New paths come
     * from textual replacement of the data dir with the files dir: with data dir /d and files dir
     * /f, base dir /d/LucyNotes/7 becomes /f/LucyNotes/7. String.replace swaps every occurrence,
     * not just the prefix.
     */
    public void exportOneFile(int noteId) {
        if (dbHelper == null) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (db == null) {
            return;
        }
        Note note = NoteNavigator.loadNote(noteId, db);
        String dataFullDir = ResourceManager.getDataDir();
        String filesFullDir = ResourceManager.getFilesDirPath(); //files dir path
        if (note == null) {
            return;
        }

        String thumbnailPath = note.getThumbnailPath();
        String noteBaseDir = note.getBaseDir();

        // Collects the new note_base_dir and thumbnail_path for the single notes-row update at the
        // end.
        ContentValues values = new ContentValues(2);

        // An empty directory value, or a base dir outside the data dir, returns before any
        // transaction starts, so nothing on disk or in the database changes.
        if (TextUtils.isEmpty(noteBaseDir) || TextUtils.isEmpty(dataFullDir)
                || TextUtils.isEmpty(filesFullDir) || !noteBaseDir.startsWith(dataFullDir)) {
            return;
        }

        // Everything below shares one transaction that is marked successful only at the very end,
        // so each early return rolls back the rows already updated.
        db.beginTransaction();
        try {
            Log.d(TAG, "exportOneFile, baseDir = " + NoteUtils.hideFullPath(noteBaseDir)
                    + ", noteId = " + note.getId());

            //check document file type
            final int documentType_NONE = 2;
            final int documentType_Encrpt = 0;
            final int documentType_Normal = 1;
            // documentFileType ends as Normal when document.json exists and as Encrpt when only
            // document_e.json exists. When neither exists it stays NONE and documentFullPath ends
            // null, which skips the whole document step.
            int documentFileType = documentType_NONE;
            String encrptDocumentPath = noteBaseDir.concat(File.separator).concat(DOCUMENT_PATH_ENCRPT);
            File docEntryFileEncrpt = new File(encrptDocumentPath);
            if (docEntryFileEncrpt.exists()) {
                documentFileType = documentType_Encrpt;
            } else {
                encrptDocumentPath = null;
            }

            // a plain document takes precedence over the encrypted one
            String documentFullPath = noteBaseDir.concat(File.separator).concat(DOCUMENT_PATH_DECRPT);
            File docEntryFileNormal = new File(documentFullPath);
            if (docEntryFileNormal.exists()) {
                documentFileType = documentType_Normal;
            } else {
                documentFullPath = encrptDocumentPath;
            }

            String newBaseDir = noteBaseDir.replace(dataFullDir, filesFullDir);
            String newDocumentPath = null;

            if ((documentFileType == documentType_Encrpt || documentFileType == documentType_Normal)
                    && !TextUtils.isEmpty(documentFullPath)) {
                // The output always uses the encrypted name, even when the source was the plain
                // document.
                newDocumentPath = newBaseDir.concat(File.separator).concat(DOCUMENT_PATH_ENCRPT);
                if (!TextUtils.isEmpty(newDocumentPath) && !TextUtils.isEmpty(newBaseDir)) {
                    String tempFullPath = newBaseDir.concat(File.separator).concat(TEMP_FILE);
                    String replaceFullPath = newBaseDir.concat(File.separator)
                            .concat(REPLACE_FILE);
                    // escaped forms of the old and new directories as they appear in the JSON document
                    StringBuffer oldDataPrefix = new StringBuffer();
                    StringBuffer newDataPrefix = new StringBuffer();
                    // Each non-empty segment gets a backslash-slash prefix, so /d/x becomes
                    // \/d\/x. The empty segments produced by a leading or doubled slash are
                    // skipped.
                    String[] dataDirArr = dataFullDir.split(SEPARATOR);
                    String[] filesDirArr = filesFullDir.split(SEPARATOR);
                    for (int i = 0; i < dataDirArr.length; i++) {
                        if (!TextUtils.isEmpty(dataDirArr[i])) {
                            oldDataPrefix.append("\\").append(SEPARATOR)
                                    .append(dataDirArr[i]);
                        }
                    }
                    for (int i = 0; i < filesDirArr.length; i++) {
                        if (!TextUtils.isEmpty(filesDirArr[i])) {
                            newDataPrefix.append("\\").append(SEPARATOR)
                                    .append(filesDirArr[i]);
                        }
                    }
                    // Both cases leave tempFullPath naming a plain working copy in the new base
                    // directory. For the encrypted source it is temp.json, and an empty result
                    // from SyncUtil.saveDatabaseEntry aborts the export.
                    switch (documentFileType) {
                        case documentType_Encrpt:
                            //decrypt document into temp file
                            if (!TextUtils.isEmpty(tempFullPath)
                                    && TextUtils.isEmpty(SyncUtil.saveDatabaseEntry(documentFullPath, tempFullPath, db, false))) {
                                Log.e(TAG, "exportOneFile, decrptyFile file fail");
                                return;
                            }
                            break;
                        case documentType_Normal:
                            // For a plain source the working copy is document.json in the new base
                            // directory; it is deleted later along with the temp file.
                            tempFullPath = newBaseDir.concat(File.separator)
                                    .concat(DOCUMENT_PATH_DECRPT);
                            if (!TextUtils.isEmpty(tempFullPath)) {
                                // An exception, or a false result from the copy, aborts the export
                                // before any row is changed.
                                boolean result = false;
                                try {
                                    result = FileUtils.copyFile(documentFullPath, tempFullPath);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "exportOneFile, copy decrypt document fail");
                                    return;
                                } catch (Throwable e) {
                                    Log.e(TAG, "exportOneFile, copy decrypt document fail");
                                    return;
                                }

                                if (!result) {
                                    Log.e(TAG, "exportOneFile, copy decrypt document fail");
                                    return;
                                }
                            }
                            break;
                    }

                    if (documentFileType == documentType_Encrpt || documentFileType == documentType_Normal) {
                        String workFullPath = tempFullPath;
                        File workingDocFile = null;
                        if (!TextUtils.isEmpty(workFullPath) && !TextUtils.isEmpty(replaceFullPath)) {
                            try {
                                //replace path in this temp file
                                String oldContents = NoteUtils.readFileAsString(workFullPath);
                                // The rewrite happens only when the escaped old prefix occurs in
                                // the document, for example turning \/d\/LucyNotes into
                                // \/f\/LucyNotes. Otherwise the working copy is used as is, and
                                // replaceFullPath is pointed at it so the next step reads the
                                // right file.
                                if (!TextUtils.isEmpty(oldContents) && oldContents.contains(oldDataPrefix)) {
                                    String newContents = oldContents.replace(oldDataPrefix, newDataPrefix);
                                    File replaceDocFile = new File(replaceFullPath);
                                    NoteUtils.writeStringToFile(newContents, replaceDocFile);
                                    workingDocFile = replaceDocFile;
                                } else {
                                    workingDocFile = new File(workFullPath);
                                    replaceFullPath = workFullPath;
                                }
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                Log.e(TAG, "exportOneFile, replace file fail");
                            }
                        }

                        boolean encryptResult = false;
                        // The working file is deleted whether or not writing the new document
                        // succeeds.
                        if (workingDocFile != null && workingDocFile.exists()) {
                            //create encrypted document file
                            encryptResult = SyncUtil.hasDatabaseEntry(replaceFullPath,
                                    newDocumentPath, dbHelper.getReadableDb());
                            //remove replace file
                            workingDocFile.delete();
                        } else {
                            Log.e(TAG, "exportOneFile, repleceFile not exist");
                        }

                        //remove temp file
                        File tempDocFile = new File(tempFullPath);
                        if (tempDocFile != null && tempDocFile.exists()) {
                            tempDocFile.delete();
                        }

                        // Without a new document the note is not moved; returning here skips every
                        // row update and rolls back.
                        if (!encryptResult) {
                            Log.e(TAG, "exportOneFile, encrpty file fail");
                            return;
                        }
                    }
                }
            }

            if (!TextUtils.isEmpty(newBaseDir)) {
                //create resource folder
                String resourceDir = newBaseDir.concat(File.separator).concat(JSON_RESOURCE_FOLDER);
                if (!TextUtils.isEmpty(resourceDir)) {
                    File resDirFile = new File(resourceDir);
                    if (!resDirFile.exists()) {
                        resDirFile.mkdirs();
                    }
                }
            }

            //Resources
            List<Resource> resourceList = note.getResourceList();
            if (resourceList != null && resourceList.size() > 0) {
                //copy resources
                ContentValues resourceValues = null;
                Resource resource;
                Uri uri;
                String oldPath = null;
                String newPath = null;
                // Resource URIs may point into a .data folder under the files dir as well as into
                // the data dir. Resources outside both roots are skipped and their rows stay
                // unchanged.
                String oldDataTempDir = filesFullDir + File.separator + ".data";
                for (int i = 0; i < resourceList.size(); i++) {
                    resource = resourceList.get(i);
                    if (resource == null) {
                        continue;
                    }
                    uri = resource.getUri();
                    if (uri == null) {
                        continue;
                    }
                    oldPath = uri.toString();
                    newPath = null;
                    String lucyNotesBeginStr = null;
                    if (!TextUtils.isEmpty(oldPath)
                            && (oldPath.startsWith(oldDataTempDir) || oldPath.startsWith(dataFullDir))) {
                        // The part from LucyNotes onward is kept as a relative path:
                        // /d/x/LucyNotes/7/resource/a.png gives LucyNotes/7/resource/a.png. That
                        // path is copied from the data dir to the files dir, so the source is
                        // always read from the data dir, even when the URI pointed into .data. An
                        // index of 0 or -1 leaves newPath null.
                        int lucyNotesBeginIndex = oldPath.indexOf(LUCY_NOTES_FOLDER);
                        if (lucyNotesBeginIndex > 0) {
                            lucyNotesBeginStr = oldPath.substring(lucyNotesBeginIndex, oldPath.length());
                            if (!TextUtils.isEmpty(lucyNotesBeginStr)) {
                                oldPath = dataFullDir.concat(File.separator).concat(lucyNotesBeginStr);
                                newPath = filesFullDir.concat(File.separator).concat(lucyNotesBeginStr);
                            }
                        }

                        // A failed copy aborts the whole export and rolls back, while an empty
                        // path is only logged and the loop moves on.
                        if (!TextUtils.isEmpty(oldPath) && !TextUtils.isEmpty(newPath)) {
                            boolean result = false;
                            try {
                                result = FileUtils.copyFile(oldPath, newPath);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.e(TAG, "exportOneFile, copy resource file fail");
                                return;
                            } catch (Throwable e) {
                                Log.e(TAG, "exportOneFile, copy resource file fail");
                                return;
                            }
                            if (!result) {
                                Log.e(TAG, "exportOneFile, copy resource file fail");
                                return;
                            }
                        } else {
                            Log.e(TAG, "exportOneFile, resPath or newResPath is empty");
                        }

                        //update resource table
                        if (!TextUtils.isEmpty(lucyNotesBeginStr)) {
                            resourceValues = new ContentValues(1);
                            resourceValues.put(RESOURCE_PATH_COL, lucyNotesBeginStr);
                            if (db.update(TABLE_RESOURCES, resourceValues,
                                    "id=?",
                                    new String[]{String.valueOf(resource.getId())}) <= 0) {
                                Log.e(TAG, "exportOneFile, update resource table error");
                            }
                        } else {
                            Log.e(TAG, "exportOneFile, lucyNotesBeginStr is empty");
                        }
                    }
                }
            }

            //Thumbnail
            String newThumbnailPath = null;
            // Only thumbnails under the data dir are remapped; any other thumbnail keeps its
            // stored path.
            if (!TextUtils.isEmpty(thumbnailPath) && thumbnailPath.startsWith(dataFullDir)) {
                newThumbnailPath = thumbnailPath.replace(dataFullDir, filesFullDir);
            }

            if (TextUtils.isEmpty(newBaseDir) && TextUtils.isEmpty(newThumbnailPath)) {
                Log.e(TAG, "exportOneFile, there is no newbaseDir and newThumbnailPath");
            } else {
                //update notes table
                if (!TextUtils.isEmpty(newBaseDir)) {
                    Log.d(TAG, "exportOneFile, newbaseDir = " + NoteUtils.hideFullPath(newBaseDir));
                    values.put("note_base_dir", newBaseDir);
                }
                if (!TextUtils.isEmpty(newThumbnailPath)) {
                    values.put("thumbnail_path", newThumbnailPath);
                }
                // An update touching zero rows is only logged, and the transaction is still
                // committed.
                if (db.update(TABLE_NOTES, values,
                        "id=?",
                        new String[]{String.valueOf(noteId)}) <= 0) {
                    Log.e(TAG, "exportOneFile, update notes table error");
                }
            }
            // Reached only when no step returned early; without this call endTransaction rolls
            // every update back.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(TAG, "exportOneFile, db transaction exception." + ex.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Exports the notes in the order the query returns them and skips ids that are zero or
     * negative. Each note gets its own transaction, so one failing note does not stop the rest.
     * The 100 ms sleep paces the loop, and any interruption is ignored.
     */
    public void exportFullFile() {
        Log.d(TAG, "exportFullFile");
        if (dbHelper == null) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (db == null) {
            return;
        }

        ArrayList<Integer> noteIds = getNoteIds(db);
        if (noteIds != null && noteIds.size() > 0) {
            for (int i = 0; i < noteIds.size(); i++) {
                int noteId = noteIds.get(i);

                if (noteId > 0) {
                    exportOneFile(noteId);
                }
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns every note id, or an empty list when the table is empty or the cursor is null. If an
     * SQLException occurs mid-read, the ids read before it are kept.
     */
    public ArrayList<Integer> getNoteIds(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select id from notes", null);
        ArrayList<Integer> noteIds = new ArrayList<Integer>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            noteIds.add(cursor.getInt(cursor.getColumnIndex("id")));
                        } while (cursor.moveToNext());
                    }
                }
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage());
            } finally {
                cursor.close();
            }
        }
        return noteIds;
    }
}
