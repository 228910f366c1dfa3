/*
 * Describes one exported file and carries it between Android components as a Parcelable. The
 * public constructors fill path, type, encoded flag and page index, and derive fileName from the
 * path through NoteUtils.getMimeType. The Parcel constructor and writeToParcel copy the same
 * fields in one fixed order, so both must change together.
 */
package com.htc.lucy.exporter;

import android.os.Parcel;
import android.os.Parcelable;

import com.htc.lucy.util.NoteUtils;

public class ExportItem implements Parcelable {
    /**
     * The platform looks up this factory by name when it rebuilds an ExportItem from a Parcel.
     */
    public static final Creator<ExportItem> CREATOR = new ExportItemCreator();
    public String path;
    public String title;
    public ExportType type;
    public boolean encoded;
    public int pageIndex;
    public String fileName;
    /**
     * visible stays true and sortOrder stays 1 unless a caller sets them, and both survive
     * parcelling.
     */
    public boolean visible = true;
    public int sortOrder = 1;
    // Read by PublishService: a local file is uploaded as it is, without export.
    public boolean isLocalFile;
    public String metadata;

    /**
     * The title is set after the four-argument constructor has already derived fileName from the
     * path.
     */
    public ExportItem(String path, ExportType type, boolean encoded, int pageIndex, String title) {
        this(path, type, encoded, pageIndex);
        this.title = title;
    }

    public ExportItem(String path, ExportType type, boolean encoded, int pageIndex) {
        this.path = path;
        this.type = type;
        this.encoded = encoded;
        this.pageIndex = pageIndex;
        this.fileName = NoteUtils.getMimeType(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    ExportItem(Parcel p) {
        this.path = p.readString();
        this.title = p.readString();
        // The type is read back by constant name. That matches writeToParcel, because ExportType
        // does not override toString.
        this.type = ExportType.valueOf(p.readString());
        // Booleans travel as one-element arrays. The same array is reused for every read.
        boolean[] flag = new boolean[1];
        p.readBooleanArray(flag);
        this.encoded = flag[0];
        this.pageIndex = p.readInt();
        this.fileName = p.readString();
        p.readBooleanArray(flag);
        this.visible = flag[0];
        this.sortOrder = p.readInt();
        p.readBooleanArray(flag);
        this.isLocalFile = flag[0];
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(this.path);
        p.writeString(this.title);
        p.writeString(this.type.toString());
        p.writeBooleanArray(new boolean[] {this.encoded});
        p.writeInt(this.pageIndex);
        p.writeString(this.fileName);
        p.writeBooleanArray(new boolean[] {this.visible});
        p.writeInt(this.sortOrder);
        p.writeBooleanArray(new boolean[] {this.isLocalFile});
    }

}
