/*
 * Models a note layered on Notebook as type 1, adding template, calendar event, cursor, drawing
 * path, base directory and plain-text fields, and pairs it with a ResourceManager loaded from the
 * base directory. loadResources or load2 must run first; while the manager is null, most methods
 * that need it log an error and skip that work. toContentValues adds this note's columns to the
 * common data the superclass builds for local and cloud saves. After a successful save, the note
 * count and thumbnail of the parent notebook are refreshed, export properties rebuilt, unused
 * resources pruned and listeners notified. delete queues the base directory in the trashcan table
 * for TrashCleaner to remove later.
 */
package com.htc.lucy.datamodel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.htc.lucy.template.TemplateRepository;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteCipher;

import java.io.File;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Note extends Notebook {
    private String template;
    private String calendarEvent;
    private String lastCursorPosition;
    private String drawingPath;
    private String baseDir;
    private String extra;
    private String sortKey;
    /**
     * Written to the text_content column and the plaintext export property. It is filled from
     * _export_properties when loadResources is asked to load text.
     */
    private String plainText;
    /**
     * Null until loadResources runs with a non-null baseDir. Each load replaces the earlier
     * manager.
     */
    private ResourceManager resManager;

    public Note() {
        super();
        // Type 1 marks a note row; the trashcan insert in delete selects only rows with type = 1.
        mType = 1;
    }

    public Note(int parentId, String title, String description,
            String cursorPosition, String baseDir, String thumbnail, String drawingPath,
            String template, String calendarEvent, int order,
                boolean inUse) {
        super(parentId, title, description, thumbnail, drawingPath, order, inUse);
        this.baseDir = baseDir;
        this.template = template;
        this.calendarEvent = calendarEvent;
        this.lastCursorPosition = cursorPosition;
        mType = 1;
    }

    public Note(int parentId, String title, String description,
            String cursorPosition, String baseDir, String thumbnail, String drawingPath,
            String template, String calendarEvent, int order,
            int status, String id, String etag, boolean inUse) {
        this(parentId, title, description, cursorPosition, baseDir,
                thumbnail, drawingPath, template, calendarEvent, order, inUse);
        mStatus = status;
        mGUID = id;
        mETag = etag;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getDrawingPath() {
        return drawingPath;
    }

    public void setDrawingPath(String path) {
        drawingPath = path;
    }

    /**
     * Calls the static ResourceManager.exportNote with this note's base directory, so it works
     * without a loaded manager.
     */
    public String findResourcePath(String fName,List<String> paths) {
        return ResourceManager.exportNote(baseDir,fName,paths);
    }

    public String getBaseDir() {
        return baseDir;
    }

    public void setBaseDir(String dir) {
        baseDir = dir;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getLastCursorPosition() {
        return lastCursorPosition;
    }

    public void setLastCursorPosition(String position) {
        this.lastCursorPosition = position;
    }

    public String getCalendarEvent() {
        return calendarEvent;
    }

    public void setCalendarEvent(String event) {
        this.calendarEvent = event;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String key) {
        this.sortKey = key;
    }

    /**
     * Put resource in note.
     */
    public void pinResource(String path, Uri uri) {
        if (resManager != null) {
            resManager.putResource(path, uri);
        } else {
            Logger2.logError("Lucy", "pinResource,mResMgr is null");
        }
    }

    /**
     * Remove resource in note.
     */
    public void unpinResource(String path) {
        if (resManager != null) {
            resManager.removeResource(path);
        } else {
            Logger2.logError("Lucy", "unpinResource,mResMgr is null");
        }
    }

    /**
     * Allocate a resource in note.
     *
     * @return the allocated resource path, or null
     */
    public String allocateResource(String path) {
        String fName = null;
        if (resManager != null) {
            // The returned name is recorded through addRes only when it is non-empty, so a failed
            // allocation leaves the note's resource list as it was.
            fName = resManager.allocateResource(path);
            if (!TextUtils.isEmpty(fName)) {
                addRes(fName);
            }
        } else {
            Logger2.logError("Lucy", "allocateResource,mResMgr is null");
        }
        return fName;
    }

    public String cloneResource(String path) {
        String fName = null;
        if (resManager != null) {
            // Like allocateResource, but copies an existing file in through importResource.
            fName = resManager.importResource(path);
            if (!TextUtils.isEmpty(fName)) {
                addRes(fName);
            }
        } else {
            Logger2.logError("Lucy", "cloneResource,mResMgr is null");
        }
        return fName;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        // Template and base dir are left out of the values when empty instead of put as null, so
        // an update keeps the stored column. The other four columns are explicitly nulled.
        if (!TextUtils.isEmpty(template)) {
            values.put("template", template);
        } else {
            Logger2.logError("Lucy", "No assign Template");
        }
        if (!TextUtils.isEmpty(calendarEvent)) {
            values.put("calendar_event", calendarEvent);
        } else {
            values.putNull("calendar_event");
        }
        if (!TextUtils.isEmpty(baseDir)) {
            values.put("note_base_dir", baseDir);
        } else {
            Logger2.logError("Lucy", "No assign base path");
        }
        if (!TextUtils.isEmpty(lastCursorPosition)) {
            values.put("last_cursor_position", lastCursorPosition);
        } else {
            values.putNull("last_cursor_position");
        }

        if (!TextUtils.isEmpty(drawingPath)) {
            values.put("drawing_path", drawingPath);
        } else {
            values.putNull("drawing_path");
        }

        if (!TextUtils.isEmpty(plainText)) {
            values.put("text_content", plainText);
        } else {
            values.putNull("text_content");
        }
        return values;
    }

    @Override
    public ContentValues prepareCommonData() {
        // Superclass columns come first and this note's columns second, so putAll lets this note's
        // value win for any key both define.
        ContentValues values = super.prepareCommonData();
        values.putAll(toContentValues());
        return values;
    }

    @Override
    public ContentValues prepareCloudCommonData() {
        ContentValues values = super.prepareCloudCommonData();
        values.putAll(toContentValues());
        return values;
    }

    public boolean saveLocal(String thumbPath, LucyDBManager dbHelper) {
        // Status and thumbnail are set before the superclass save so the row is written with them;
        // saveToCloud leaves both as they are.
        setStatus(2);
        refreshThumbnail(thumbPath);
        boolean bRet = super.saveLocal(dbHelper,false);
        // All follow-up work runs only when the row save succeeded.
        if (bRet) {
            SQLiteDatabase db = dbHelper.getWritableDb();
            NoteNavigator.updateNoteCount(mParentId, db);

            // Export properties are rebuilt before cleanup so they describe the note being saved.
            // cleanUnusedResources gets false here and true in saveToCloud.
            buildExportProperties();
            if (resManager != null) {
                resManager.cleanUnusedResources(this, false);
                // Without a manager the note row stays saved, but its resource rows are not
                // written.
                saveResData(db);
            } else {
                Logger2.logError("Lucy", "mResMgr not loaded,cannot save!");
            }

            NoteNavigator.updateThumbnail(String.valueOf(mParentId), db);

            // Change code 0 is sent after saves; delete sends 1.
            NoteNavigator.notifyNoteChanged(dbHelper.context,
                    new String[] {String.valueOf(mId)}, mParentId,
                    0);

            // Only the local save queues the note id for upload.
            NoteNavigator.uploadNoteId(dbHelper.context, getId());
        }

        return bRet;
    }

    @Override
    public boolean saveToCloud(LucyDBManager dbHelper,boolean postponeResSync) {
        boolean bRet = super.saveToCloud(dbHelper,postponeResSync);
        if (bRet) {
            SQLiteDatabase db = dbHelper.getWritableDb();
            NoteNavigator.updateNoteCount(mParentId, db);

            buildExportProperties();
            if (resManager != null) {
                resManager.cleanUnusedResources(this, true);
                saveCloudResData(db);
            } else {
                Logger2.logError("Lucy", "mResMgr not loaded,cannot save!");
            }

            NoteNavigator.updateThumbnail(String.valueOf(mParentId), db);
            NoteNavigator.notifyNoteChanged(dbHelper.context,
                    new String[] {String.valueOf(mId)}, mParentId,
                    0);

        }
        return bRet;
    }

    @Override
    public boolean recoverLocalSatus(SQLiteDatabase db, boolean bCheckNote) {
        if (db == null) {
            return false;
        }

        // Resource status is recovered first; if that fails, the note itself is not recovered.
        boolean bRet = recoverResLocalSatus(db);
        if (bRet) {
            if (!bCheckNote) {
                // Any resource of this note that is changed but has no guid yet also marks the note
                String sql = "count(id) as total_count";
                // Counts this note's resources whose status is not 0 and whose guid is empty or
                // null. A count above zero switches the note check on.
                String selection = "note_id = ? and status <> ? and (guid ='' or guid isNull)";
                String[] selectionArgs = new String[] { String.valueOf(mId), String.valueOf(0)};
                Cursor c = db.query("resources", new String[] {sql}, selection, selectionArgs,
                        null, null, null);
                if (c != null) {
                    if (c.moveToFirst() && c.getInt(0) > 0) {
                        bCheckNote = true;
                    }
                    c.close();
                }
            }
            bRet = super.recoverLocalSatus(db, bCheckNote);
        }
        return bRet;
    }

    @Override
    public boolean delete(LucyDBManager dbHelper) {
        boolean bRet = false;
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDb();
               String idstring = String.valueOf(mId);
            Logger2.logDebug("Lucy", "delete ID:" + idstring);
            try {
                // The trashcan insert and the row delete share one transaction. An exception
                // before setTransactionSuccessful rolls both back, so the folder is never queued
                // for a row that still exists.
                db.beginTransaction();

                // The int id is concatenated into the SQL. Only a type 1 row copies its
                // note_base_dir into trashcan.
                db.execSQL("insert into trashcan select note_base_dir from notes where type = 1 and id = " + idstring + ";");

                String s_query[] = {idstring};
                int i_number = db.delete("notes", "id = ?", s_query);

                if(i_number > 0) {
                    Logger2.logDebug("Lucy", "delete successfully, id:" + idstring);
                    NoteNavigator.updateNoteCount(mParentId, db);
                    // Code 1 tells listeners about a deletion, with the deleted id as the array.
                    NoteNavigator.notifyNoteChanged(dbHelper.context, s_query, mParentId, 1);
                }

                db.setTransactionSuccessful();
                // True only when at least one row was removed and no exception was thrown earlier.
                bRet = i_number > 0;

            } catch(Exception e_exp) {
                Logger2.logError("Lucy", e_exp.getMessage());
            } finally {
                try {
                    // An IllegalStateException from endTransaction is logged and does not change
                    // the result.
                    db.endTransaction();
                } catch(IllegalStateException e_exp2) {
                    Logger2.logError("Lucy", e_exp2.getMessage());
                }
            }

            // Runs after the transaction closes, even when nothing was deleted.
            NoteNavigator.deleteNoteFolders(db);
        }

        return bRet;
    }

    /**
     * Builds the _export_properties entry. The title falls back to "No title", and base dir and
     * plain text are added only when non-null. A null template is recorded as the first repository
     * template together with its version.
     */
    private void buildExportProperties() {
        JSONObject np = new JSONObject();
        try {
            if (mTitle != null) {
                np.put("title", mTitle);
            } else {
                np.put("title", "No title");
            }
            if (baseDir != null) {
                np.put("note_base_dir", baseDir);
            }
            if (plainText != null) {
                np.put("plaintext", plainText);
            }
            if (template != null) {
                np.put("template",template);
                np.put("template_version",TemplateRepository.getVersion(template));
            } else {
                np.put("template",TemplateRepository.templateNames[0]);
                np.put("template_version",
                        TemplateRepository.getVersion(TemplateRepository.templateNames[0]));
            }
        } catch (JSONException e) {
            // The object, possibly only partly filled, is still stored below.
            Logger2.logError("Lucy", "put properties error," + e.getMessage());
        }
        if (resManager != null) {
            resManager.putNote("_export_properties", np);
        } else {
            Logger2.logError("Lucy", "mResMgr not loaded, in putExportProperties()");
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        if (!TextUtils.isEmpty(calendarEvent)) {
            sb.append(" AssociatedEvent:").append(calendarEvent);
        }
        return sb.toString();
    }

    /**
     * Load resources of note
     */
    public boolean load2(NoteCipher nc) {
        return loadResources(nc,false);
    }

    public boolean loadResources(NoteCipher nc,boolean bLoadText) {
        boolean bRet = true;
        if (baseDir != null) {
            // A null return leaves resManager null while bRet stays true; bRet is false only when
            // baseDir is null.
            resManager = ResourceManager.load(baseDir,nc);
            if (resManager != null && bLoadText) {
                JSONObject entry = resManager.getNoteJson("_export_properties");
                if (entry != null) {
                    String plainText = ResourceManager.getJsonString(entry,
                            "plaintext");
                    // An empty stored plaintext keeps the current value instead of clearing it.
                    if (!TextUtils.isEmpty(plainText)) {
                        this.plainText = plainText;
                    }
                }
            }
            Logger2.logInfo("Lucy", "mResMgr load complete");
        } else {
            bRet = false;
            Logger2.logError("Lucy", "mBaseDir should not be null");
        }
        // For status 6 with an existing base directory, the thumbnail comes from thumbnail_e.png
        // if present, else from thumbnail.png. Every file in the resource subfolder is then added
        // by absolute path.
        if (6 == mStatus
                && !TextUtils.isEmpty(baseDir)
                && new File(baseDir).exists()) {
            File fRes = new File(baseDir + File.separator + "resource");
            File fImage = new File(baseDir + File.separator + "thumbnail_e.png");
            if(fImage.exists()) {
                refreshThumbnail(baseDir + File.separator + "thumbnail_e.png");
            } else {
                File image = new File(baseDir + File.separator + "thumbnail.png");
                if(image.exists()) {
                    refreshThumbnail(baseDir + File.separator + "thumbnail.png");
                }

            }
            if(fRes.exists()){
                File[] files = fRes.listFiles();
                // File.listFiles returns null if the path is not a directory or on an I/O error.
                if(files != null){
                    for (File file : files) {
                        if(file != null){
                            addRes(file.getAbsolutePath());
                        }
                    }
                }
            }
        }
        return bRet;
    }

    public boolean putExportProperty(String name, JSONObject property) {
        boolean bRet = false;
        if (resManager != null) {
            bRet = resManager.putNote(name, property);
        } else {
            Logger2.logError("Lucy", "Please use load() first!");
        }
        return bRet;
    }

    /**
     * Hands the set to the manager as reserved paths. It returns false only when no manager is
     * loaded.
     */
    public boolean retainResources(HashSet<String> retained) {
        boolean bRet = true;

        if (resManager != null) {
            resManager.setReservedPaths(retained);
        } else {
            Logger2.logError("Lucy", "ResourceManager is null");
            bRet = false;
        }
        return bRet;
    }

    public JSONObject getExportProperties(String pName) {
        JSONObject json = null;
        if (resManager != null) {
            json = resManager.getNoteJson(pName);
        } else {
            Logger2.logError("Lucy", "Please use load() first!");
        }
        return json;
    }

    public void setPlainText(String plainText) {
        // Null is ignored and keeps the existing text, but an empty string does replace it.
        if (plainText != null) {
            this.plainText = plainText;
        }
    }

    public String getPlainText() {
        return plainText;
    }

    /**
     * Acts only when NoteCipher.enabled. With enc, the directory is loaded with the cipher and its
     * resources decrypted; otherwise the document is restored. The manager returned by load is not
     * kept in resManager.
     */
    public void openResources(boolean enc, NoteCipher nc) {
        if (NoteCipher.enabled) {
            if (enc) {
                ResourceManager.load(baseDir,nc);
                ResourceManager.decryptResources(baseDir,nc);
            } else {
                ResourceManager.restoreDocument(baseDir);
            }
        }
    }

    /**
     * Counterpart of openResources: it encrypts resources or deletes the plaintext thumbnail, and
     * only when NoteCipher.enabled.
     */
    public void closeResources(boolean enc, NoteCipher nc) {
        if (NoteCipher.enabled) {
            if (enc) {
                ResourceManager.encryptResources(baseDir,nc);
            } else {
                ResourceManager.deletePlaintextThumbnail(baseDir);
            }
        }
    }

    public boolean hasResources(){
        // Returns false without logging when no manager is loaded.
        return (resManager != null) ? resManager.hasZoeBlock() : false;
    }
}
