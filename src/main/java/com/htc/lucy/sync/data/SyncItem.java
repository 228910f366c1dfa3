package com.htc.lucy.sync.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.datamodel.Resource;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base of a row of the "notes" table that is synchronized with the cloud (Notebook, Note): the
 * common columns, the sync keys (guid, etag, status) and the rows of the "resources" table that
 * belong to it. Status: 0 synchronized, 1 new, 2 changed, 3 deleted.
 */
public abstract class SyncItem {

    protected int mId;
    protected int mType;
    protected String mTitle;
    protected boolean mIsCloud;
    protected boolean mIsSynchronized;
    protected String mCreateTime;
    protected String mModifiedTime;
    protected int mParentId;
    protected String mParentGuid;
    protected int mStatus;
    protected String mGUID;
    protected String mETag;
    protected String mContentPath;
    protected List<Resource> mResourceList = new ArrayList<Resource>();

    public abstract ContentValues prepareCommonData();

    public abstract ContentValues prepareCloudCommonData();

    public abstract boolean cloudSave(LucyDBManager dbMgr);

    public abstract boolean delete(LucyDBManager dbMgr);

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getParentId() {
        return mParentId;
    }

    public void setParentId(int parentId) {
        mParentId = parentId;
    }

    public String getParentGuid() {
        return mParentGuid;
    }

    public void setParentGuid(String parentGuid) {
        mParentGuid = parentGuid;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public String getGUID() {
        return mGUID;
    }

    public void setGUID(String guid) {
        mGUID = guid;
    }

    public String getETag() {
        return mETag;
    }

    public void setETag(String etag) {
        mETag = etag;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        mCreateTime = createTime;
    }

    public String getModifiedTime() {
        return mModifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        mModifiedTime = modifiedTime;
    }

    public void setSynchronized(boolean isSynchronized) {
        mIsSynchronized = isSynchronized;
    }

    public String getContentPath() {
        return mContentPath;
    }

    public void setContentPath(String path) {
        mContentPath = path;
    }

    /** The cloud id of the thumbnail resource; empty until the thumbnail came from or went to the cloud. */
    public String getResourceUrl() {
        Resource r = getThumbnailRes();
        return r != null ? r.getGuid() : null;
    }

    public List<Resource> getResourceList() {
        return mResourceList;
    }

    public void setResourceList(List<Resource> list) {
        mResourceList = list != null ? list : new ArrayList<Resource>();
    }

    /** A new resource (status 1) for the file at path; null for an empty path. */
    public Resource addRes(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Resource r = new Resource(path);
        r.setId(-1);
        r.setNoteId(mId);
        r.setStatus(1);
        return addRes(r);
    }

    public Resource addRes(Resource r) {
        if (r != null) {
            mResourceList.add(r);
        }
        return r;
    }

    public Resource getThumbnailRes() {
        for (Resource r : mResourceList) {
            if (r.getType() == 1 && r.getStatus() != 3) {
                return r;
            }
        }
        return null;
    }

    /**
     * Drops the resources whose files are no longer used. A resource the cloud never held, or a
     * removal that comes from the cloud, loses its row; otherwise the row is marked deleted
     * (status 3) so the next upload removes it from the cloud too.
     */
    public void removeResByPath(List<String> paths, boolean isRemote) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        for (Iterator<Resource> it = mResourceList.iterator(); it.hasNext();) {
            Resource r = it.next();
            String path = r.getPath();
            if (path != null && paths.contains(path)) {
                if (isRemote || TextUtils.isEmpty(r.getGuid())) {
                    r.setStatus(-1);
                } else {
                    r.setStatus(3);
                }
            }
        }
    }

    public void saveResData(SQLiteDatabase db) {
        saveResources(db, false);
    }

    public void saveCloudResData(SQLiteDatabase db) {
        saveResources(db, true);
    }

    private void saveResources(SQLiteDatabase db, boolean cloud) {
        if (db == null || mId <= 0) {
            return;
        }
        for (Iterator<Resource> it = mResourceList.iterator(); it.hasNext();) {
            Resource r = it.next();
            if (r.getStatus() == -1) {
                // dropped by removeResByPath
                if (r.getId() > 0) {
                    db.delete("resources", "id = ?", new String[] {String.valueOf(r.getId())});
                }
                it.remove();
                continue;
            }
            r.setNoteId(mId);
            ContentValues values = cloud ? r.toCloudValues() : r.toContentValues();
            if (r.getId() > 0) {
                db.update("resources", values, "id = ?", new String[] {String.valueOf(r.getId())});
            } else {
                long rid = db.insert("resources", null, values);
                if (rid > 0) {
                    r.setId(rid);
                }
            }
        }
    }

    /** Writes the resources with their cloud keys after an upload. */
    public boolean recoverResLocalSatus(SQLiteDatabase db) {
        if (db == null) {
            return false;
        }
        try {
            saveResources(db, true);
        } catch (Exception e) {
            Logger2.logError("Lucy", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Writes the sync keys of the item (guid, etag, status, times) into its row after an upload.
     * bCheckNote: the item still holds changes the cloud lacks, so it stays changed (status 2).
     */
    public boolean recoverLocalSatus(SQLiteDatabase db, boolean bCheckNote) {
        if (db == null || mId <= 0) {
            return false;
        }
        if (bCheckNote && mStatus == 0) {
            mStatus = 2;
        }
        ContentValues values = new ContentValues();
        values.put("status", mStatus);
        if (!TextUtils.isEmpty(mGUID)) {
            values.put("guid", mGUID);
        }
        if (!TextUtils.isEmpty(mETag)) {
            values.put("etag", mETag);
        }
        if (mCreateTime != null) {
            values.put("create_time", mCreateTime);
        }
        if (mModifiedTime != null) {
            values.put("modified_time", mModifiedTime);
        }
        try {
            return db.update("notes", values, "id = ?", new String[] {String.valueOf(mId)}) > 0;
        } catch (Exception e) {
            Logger2.logError("Lucy", e.getMessage());
            return false;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" Id:").append(mId)
                .append(" Type:").append(mType)
                .append(" ParentId:").append(mParentId)
                .append(" Status:").append(mStatus)
                .append(" GUID:").append(mGUID)
                .append(" ETag:").append(mETag);
        if (AppConfig.debugMode) {
            sb.append(" Title:").append(mTitle);
        }
        return sb.toString();
    }
}
