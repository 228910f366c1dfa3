/*
 * Holds one file attachment, identified by a URI, with its cloud identifiers and sync state, and
 * turns it into column values for storage. Constructors built from a path or URI take the MIME
 * type from that string. toContentValues stores a path relative to a known directory, and
 * toCloudValues adds GUID and ETag when they are set. Notebook uses the hash, status and type
 * setters to mark its thumbnail as changed.
 */
package com.htc.lucy.datamodel;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.NoteUtils;

import java.io.File;

public class Resource {

    private long id;
    private String name;
    private String guid;
    private int noteId;
    private Uri uri;
    private String etag;
    private String mimeType;
    private byte[] data;
    private int type;
    private int status;
    private int revision;
    private int size;
    private String hash;
    private boolean isUploaded;

    /**
     * Calls the no-argument constructor first, so isUploaded starts false and every other field is
     * then taken from the arguments.
     */
    public Resource(int id, String guid, int noteId, Uri uri, byte[] data, String etag,
            String mimeType,
            int type, int status, int revision, int size, String hash) {
        this();
        this.id = id;
        this.guid = guid;
        this.noteId = noteId;
        this.uri = uri;
        this.data = data;
        this.etag = etag;
        this.mimeType = mimeType;
        this.type = type;
        this.status = status;
        this.revision = revision;
        this.size = size;
        this.hash = hash;
    }

    /**
     * An empty or null path leaves the URI and MIME type null, and the id, note id and type stay 0
     * because the no-argument defaults are not applied.
     */
    public Resource(String path) {
        if (!TextUtils.isEmpty(path)) {
            this.uri = Uri.parse(path);
            this.mimeType = NoteUtils.getMimeType(path);
        }
    }

    public Resource(Uri mUri) {
        if (mUri != null) {
            this.uri = mUri;
            this.mimeType = NoteUtils.getMimeType(uri.toString());
        }
    }

    /**
     * The -1 values mark a resource with no row, no owning note and no type yet.
     */
    public Resource() {
        id = -1;
        guid = null;
        noteId = -1;
        uri = null;
        data = null;
        etag = null;
        mimeType = null;
        type = -1;
        isUploaded = false;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getNoteId() {
        return noteId;
    }

    public void setNoteId(int id) {
        this.noteId = id;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Returns the whole decoded URI string, scheme included, while getFile uses only the URI's
     * path part.
     */
    public String getPath() {
        String path = null;
        if (uri != null) {
            path = Uri.decode(uri.toString());
        }
        return path;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String eTag) {
        this.etag = eTag;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Returns null when there is no URI or it has no path part, for example a URI without a path.
     */
    public File getFile() {
        File f = null;
        if (uri != null) {
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                f = new File(path);
            }
        }
        return f;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        // Any type outside 0 to 8 is stored as 0. For example, setType(9) and setType(-1) both
        // give 0.
        if (type >= 0 && type <= 8) {
            this.type = type;
        }
        else {
            this.type = 0;
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int resStatus) {
        status = resStatus;
    }

    /**
     * The name field wins when non-empty. Otherwise the last segment of the file path is used, and
     * null is returned when there is no file.
     */
    public String getName() {
        File f = getFile();
        String fileName = null;
        if (!TextUtils.isEmpty(name)) {
            fileName = name;
        }
        else if (f != null) {
            fileName = f.getName();
        }
        return fileName;
    }

    public int getRevision() {
        return revision;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * Cloud identifiers are added only when non-empty, so saving these values never clears a
     * stored GUID or ETag.
     */
    public ContentValues toCloudValues() {
        ContentValues values = toContentValues();
        if (!TextUtils.isEmpty(getGuid())) {
            values.put("guid", getGuid());
        }
        if (!TextUtils.isEmpty(getEtag())) {
            values.put("etag", getEtag());
        }
        return values;
    }

    public ContentValues toContentValues() {
        // Capacity 9 covers the most columns put below.
        ContentValues values = new ContentValues(9);

        // Values of 0 or less are left out, so a resource without an owning note does not write
        // note_id.
        if (getNoteId() > 0) {
            values.put("note_id", getNoteId());
        }

        String pathWithName = getPath();
        if (!TextUtils.isEmpty(pathWithName)) {
            // The stored path is relative and starts at ".data" when the directory part contains
            // it, otherwise at "LucyNotes" when it contains that; with neither, no path is stored.
            // For example, "/sdcard/LucyNotes/n1/a.png" is stored as
            // "LucyNotes/n1/a.png". A path without a separator past index 0 stores no path.
            int lastIndex = pathWithName.lastIndexOf(File.separator);
            if (lastIndex > 0) {
                String filePath = pathWithName.substring(0, lastIndex);
                if (!TextUtils.isEmpty(filePath)) {
                    if (filePath.contains(".data")) {
                        values.put("path",
                                pathWithName.substring(pathWithName.indexOf(".data")));
                    }
                    else if (filePath.contains("LucyNotes")) {
                        values.put("path",
                                pathWithName.substring(pathWithName.indexOf("LucyNotes")));
                    }
                }
            }
        }
        // The storage type is always written as 0.
        values.put("storage_type", 0);

        if (!TextUtils.isEmpty(getMimeType())) {
            values.put("mime_type", getMimeType());
        }

        if (!TextUtils.isEmpty(getHash())) {
            values.put("hash", getHash());
        }

        // Type, revision and status are always written, even at their defaults such as type -1.
        values.put("type", getType());

        values.put("revision", getRevision());

        values.put("status", getStatus());

        return values;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" Id:").append(id)
                .append(" NoteId:").append(noteId)
                .append(" Status:").append(status)
                .append(" GUID:").append(guid)
                .append(" ETag:").append(etag);
        // The URI is shown only in debug mode.
        if (AppConfig.debugMode) {
            sb.append(" Path:").append(uri);
        }
        return sb.toString();
    }

}
