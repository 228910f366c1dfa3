/*
 * Maps a notebook to and from a row of the "notes" table and keeps its thumbnail resource in step
 * with the file it points to. The prepare methods build the column values and also rewrite mStatus
 * and mModifiedTime as a side effect, so they must run before each save. saveLocal and saveToCloud
 * both pass those values to saveItem, which updates or inserts inside one transaction and then
 * moves the notebook to the end of its parent's order. delete removes the notebook and its direct
 * children and queues their folders in the trashcan table.
 */
package com.htc.lucy.datamodel;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.htc.lucy.sync.data.NotebookController;
import com.htc.lucy.sync.data.SyncItem;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteUtils;

public class Notebook extends SyncItem {

    /**
     * Set by saveThumbnail only when it gets a non-empty path; an empty value is written to
     * thumbnail_path as SQL NULL.
     */
    protected String thumbnailPath;
    /**
     * Stored in special_nb_type; the value 5 makes prepareCommonData force the status to 0.
     */
    private int specialType;

    public Notebook() {
        // An id of -1 means the notebook has no row yet, so saveItem inserts it and then takes the
        // new row id. Type 2 is what saveItem checks before it sends a change notification.
        mId = -1;
        mType = 2;
    }

    public Notebook(String title, boolean isCloud) {
        this();
        mTitle = title;
        mIsCloud = isCloud;
    }

    public Notebook(String title, String thumbnail, String createTime, String modifiedTime,
            int parentId, boolean isCloud) {
        this();
        mTitle = title;
        thumbnailPath = thumbnail;
        mCreateTime = createTime;
        mModifiedTime = modifiedTime;
        mParentId = parentId;
        mIsCloud = isCloud;
    }

    public Notebook(int id, String title, String thumbnail, String createTime, String modifiedTime,
            int parentId, boolean isCloud) {
        this(title, thumbnail, createTime, modifiedTime, parentId, isCloud);
        mId = id;
        mType = 2;
    }

    public Notebook(int id, String title, String thumbnail, String createTime, String modifiedTime,
            int parentId, int status, String guid, String etag, boolean isCloud) {
        this(id, title, thumbnail, createTime, modifiedTime, parentId, isCloud);
        mStatus = status;
        mGUID = guid;
        mETag = etag;
        mType = 2;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    /**
     * Computes the hash from the file and marks a changed existing resource with status 2.
     */
    public Resource refreshThumbnail(String path) {
        return saveThumbnail(path, null, false);
    }

    public int getSpecialType() {
        return specialType;
    }

    public void setSpecialType(int specialType) {
        this.specialType = specialType;
    }

    /**
     * Uses the caller's hash when it is non-empty and marks a changed or newly added resource with
     * status 0.
     */
    public Resource setThumbnail(String path, String hash) {
        return saveThumbnail(path, hash, true);
    }

    /**
     * With an empty path nothing changes and the current thumbnail resource, which may be null, is
     * returned. An existing resource is only touched when either hash is empty or the two differ.
     * For example, an old hash that equals the new one leaves its status and type as they were.
     */
    private Resource saveThumbnail(String path, String hash, boolean isSetThumbnail) {
        Resource r = getThumbnailRes();
        if (!TextUtils.isEmpty(path)) {
            if (TextUtils.isEmpty(hash)) {
                hash = NoteUtils.getFileMd5(path);
            }
            if (r != null) {
                String hashOld = r.getHash();
                // An empty hash on either side counts as a change, so a file whose MD5 could not
                // be computed still marks the resource.
                if (TextUtils.isEmpty(hashOld) || TextUtils.isEmpty(hash) || !hashOld.equals(hash)) {
                    if (isSetThumbnail) {
                        r.setStatus(0);
                    }
                    else {
                        r.setStatus(2);
                    }
                    if (!TextUtils.isEmpty(hash)) {
                        r.setHash(hash);
                    }
                    r.setType(1);
                }
            }
            else {
                // When refreshing, the new resource's status is not set here, so it keeps whatever
                // addRes gave it.
                r = addRes(path);
                if (r != null) {
                    if (isSetThumbnail) {
                        r.setStatus(0);
                    }
                    if (!TextUtils.isEmpty(hash)) {
                        r.setHash(hash);
                    }
                    r.setType(1);
                }
                else {
                    Logger2.logError("Lucy", "Can't create thumbnail resource");
                }
            }
            // The path is recorded even when addRes returned null and only the error was logged.
            thumbnailPath = path;
        }
        return r;
    }

    @Override
    public ContentValues prepareCommonData() {

        ContentValues values = new ContentValues();

        // TextUtils.isEmpty treats null and "" alike, so both are stored as NULL rather than an
        // empty string.
        if (!TextUtils.isEmpty(thumbnailPath)) {
            values.put("thumbnail_path", thumbnailPath);
        }
        else {
            values.putNull("thumbnail_path");
        }
        values.put("parent", mParentId);
        values.put("type", mType);
        if (!TextUtils.isEmpty(mTitle)) {
            values.put("title", mTitle);
        }
        else {
            values.putNull("title");
        }

        // Special type 5 always saves with status 0, whatever status was set before.
        if (specialType == 5) {
            mStatus = 0;
        }

        // A negative status means it was never set. It becomes 2 for a notebook that already has a
        // row and 1 for a new one, and mStatus keeps the chosen value. For example, a fresh
        // notebook with mId -1 and mStatus -1 is saved with status 1.
        if (mStatus >= 0) {
            values.put("status", mStatus);
        }
        else {
            if (mId > 0) {
                values.put("status", 2);
                mStatus = 2;
            }
            else {
                values.put("status", 1);
                mStatus = 1;
            }
        }
        // Only statuses 1 to 4 stamp the modified time with the current time in milliseconds.
        // Statuses 0 and 5 or higher keep the time the object already held.
        if (mStatus > 0 && mStatus < 5) {
            mModifiedTime = String.valueOf(System.currentTimeMillis());
        }

        values.put("create_time", mCreateTime);
        values.put("modified_time", mModifiedTime);
        // The iscloud column takes mIsSynchronized, not the mIsCloud flag set by the constructors.
        values.put("iscloud", mIsSynchronized);
        values.put("special_nb_type", specialType);
        return values;
    }

    @Override
    public ContentValues prepareCloudCommonData() {
        // GUID and ETag are added only when non-empty, so empty values never clear ones already
        // stored in the row.
        ContentValues values = prepareCommonData();
        if (!TextUtils.isEmpty(mGUID)) {
            values.put("guid", mGUID);
        }
        if (!TextUtils.isEmpty(mETag)) {
            values.put("etag", mETag);
        }
        Logger2.logDebug("Lucy", "[Debug] etag: " + mETag + ", guid: " + mGUID);
        return values;
    }

    @Override
    public boolean cloudSave(LucyDBManager dbMgr) {
        return saveToCloud(dbMgr, false);
    }

    /**
     * This function saves the notebook information together with its GUID and ETag
     * 
     * @param dbMgr
     *            database manager to save with
     * @param ignoreEtag
     *            Only update a stored notebook whose etag is empty or differs from this one.
     * @return saved result
     */
    public boolean saveToCloud(LucyDBManager dbMgr, boolean ignoreEtag) {
        return saveItem(dbMgr, prepareCloudCommonData(), false, false, ignoreEtag);
    }

    /**
     * This function saves the notebook information into local device database
     * 
     * @param dbMgr
     *            database manager to save with
     * @param keepPosition
     *            Keep the position of the notebook instead of moving it to the first place.
     * @return saved result
     */
    public boolean saveLocal(LucyDBManager dbMgr, boolean keepPosition) {
        // Saves without GUID or ETag columns, so any cloud identifiers stored in the row stay
        // untouched.
        return saveItem(dbMgr, prepareCommonData(), false, keepPosition, false);
    }

    /**
     * This function saves the notebook information into the notes table
     * 
     * @param dbMgr
     *            database manager to save with
     * @param values
     *            column values to store
     * @param rename
     *            Give the notebook a unique title before saving.
     * @param keepPosition
     *            Keep the position of the notebook instead of moving it to the first place.
     * @param ignoreEtag
     *            Only update a stored notebook whose etag is empty or differs from this one.
     * @return saved result
     */
    private boolean saveItem(LucyDBManager dbMgr, ContentValues values, boolean rename,
            boolean keepPosition, boolean ignoreEtag) {
        boolean ret = false;

        if (dbMgr != null && values != null) {
            SQLiteDatabase db = dbMgr.getWritableDb();

            if (rename) {
                // The unique name is looked up before the transaction starts, so it can still
                // clash with a row written in between.
                mTitle = NotebookController.findUniqueNBName(db, mTitle);
            }
            try {
                db.beginTransaction();
                Logger2.logDebug("Lucy", "[Saving]Item information:" + this);
                // A positive id means the row exists, so it is updated. Rows with status 3 are
                // never matched and never revived by a save.
                if (mId > 0) {
                    int count = -1;
                    String whereCaluse = null;
                    String[] whereValues = null;

                    if (ignoreEtag) {
                        whereCaluse = "id=? and status <> ? and ((etag ='' or etag isNull) or etag <> ?)";
                        whereValues = new String[] {
                                String.valueOf(mId), String.valueOf(3), mETag
                        };
                    }
                    else {
                        whereCaluse = "id=? and status <> ?";
                        whereValues = new String[] {
                                String.valueOf(mId), String.valueOf(3)
                        };
                    }
                    count = db.update("notes", values, whereCaluse, whereValues);
                    // No matching row, for example a status 3 row or an equal etag, returns false.
                    // The finally block still ends the transaction without marking it successful,
                    // so nothing written is kept.
                    if (count <= 0) {
                        return false;
                    }
                }
                else {
                    // insert returns -1 on failure, which also rolls back through the finally
                    // block.
                    long rid = db.insert("notes", null, values);
                    if (rid >= 0) {
                        mId = (int) rid;
                    }
                    else {
                        return false;
                    }
                }
                if (!keepPosition) {
                    // Puts the notebook one past the largest seq_order among its siblings,
                    // including itself. For example, siblings at 1, 2 and 4 give 5, and a parent
                    // with no rows gives ifnull(NULL,0)+1 = 1.
                    String updatePos_sql = "update notes set seq_order = (select ifnull(max(seq_order),0)+1 from notes where parent = ?) where id = ?";
                    db.execSQL(updatePos_sql,
                            new String[] {
                                    String.valueOf(mParentId), String.valueOf(mId)
                            });
                }
                Logger2.logInfo("Lucy", "update pos(move to first):" + String.valueOf(mId));
                // Only this marks the transaction for commit, so any exception above discards the
                // update or insert together with the order change.
                db.setTransactionSuccessful();
                ret = true;
            } catch (Exception e) {
                ret = false;
                Logger2.logError("Lucy", e.getMessage());
            } finally {
                try {
                    // endTransaction commits or rolls back. An IllegalStateException here is
                    // logged rather than thrown, so the method still returns.
                    db.endTransaction();
                } catch (IllegalStateException e) {
                    Logger2.logError("Lucy", e.getMessage());
                }
            }

            // Observers are told only after a committed save, so they never see a rolled-back
            // change.
            if (ret && mType == 2) {
                NoteNavigator.notifyNoteChanged(dbMgr.context, null, mId, 0);
            }

        }
        return ret;
    }

    @Override
    public boolean delete(LucyDBManager dbMgr) {

        if (null != dbMgr) {

            SQLiteDatabase db = dbMgr.getWritableDb();

            // The id is joined straight into the trashcan SQL below and bound as an argument in
            // the delete.
            String id = String.valueOf(mId);
            Logger2.logInfo("Lucy", "delete Notebook ID:" + id);

            try {
                db.beginTransaction();

                // Move note contents to trashcan
                String sql = "insert into trashcan select note_base_dir from notes where type = 1 and parent = "
                        + id + ";";
                // Copies the folder of each note (type 1) directly under this notebook into the
                // trashcan before those rows go. Both steps share the transaction, so either both
                // happen or neither does.
                db.execSQL(sql);
                // Deletes the notebook row and every row whose parent is this notebook.
                // Grandchildren are not matched.
                int affectedCount = db.delete("notes", "id = ? or parent = ?", new String[] {
                        id, id
                });

                // The notification names the parent, since that is the list that changed.
                if (affectedCount > 0) {
                    Logger2.logDebug("Lucy", "delete successfully, id:" + id);
                    NoteNavigator.notifyNoteChanged(dbMgr.context, null, mParentId, 1);
                }

                db.setTransactionSuccessful();

            } catch (Exception e) {
                Logger2.logError("Lucy", e.getMessage());
            } finally {
                try {
                    db.endTransaction();
                } catch (IllegalStateException e) {
                    Logger2.logError("Lucy", e.getMessage());
                }
            }

            // Runs after the transaction has ended, whether or not it committed.
            NoteNavigator.deleteNoteFolders(db);
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        // The thumbnail path is added only in debug mode.
        if (AppConfig.debugMode) {
            sb.append(" ThumbnailPath:").append(thumbnailPath);
        }
        return sb.toString();
    }
}
