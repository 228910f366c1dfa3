/*
 * Holds one displayed row in a record built by four chained constructors, each adding fields to
 * the shorter one. clone and copy give shallow copies. Several getters return a field other than
 * the one in their name, and each is noted below.
 */
package com.htc.lucy.datamodel;

import com.htc.lucy.util.Logger2;

public class NoteRecord implements Cloneable {

    // Filled from a display_items row: count is the parent notebook id, flags the type (1 note,
    // 2 notebook), position the seq_order, description the modified time, order the number of
    // notes in a notebook, note the calendar event, total the sync status.
    private int count, flags, total;
    private int id, position;
    private String title, path, description, note, color;

    /**
     * Set only through setTag; guid, etag and dirty are set only by the longest constructor.
     */
    private String tag;
    private int order;
    private String guid, etag;
    private boolean dirty;

    @Override
    public Object clone() {
        return this.copy();
    }

    public NoteRecord(String title, String path, int count, int flags,
            int sort, String desc, int order) {
        // id stays 0 here. note, total, guid, etag and dirty keep their defaults of null, 0 and
        // false.
        this.id = 0;
        this.title = title;
        this.position = sort;
        this.path = path;
        this.count = count;
        this.flags = flags;
        this.description = desc;
        this.color = null;
        this.order = order;
    }

    public NoteRecord(String title, String path, int count, int id, int flags,
            int sort, String desc, int order) {
        this.id = id;
        this.title = title;
        this.position = sort;
        this.path = path;
        this.count = count;
        this.flags = flags;
        this.description = desc;
        this.color = null;
        this.order = order;
    }

    public NoteRecord(String title, String path, int count, int id, int flags,
            int sort, String desc, int order, String note) {
        this(title, path, count, id, flags, sort, desc, order);
        this.note = note;
    }

    public NoteRecord(String title, String path, int count, int id, int flags,
            int sort, String desc, int order, String note, int total,
            String guid, String etag, boolean dirty) {
        this(title, path, count, id, flags, sort, desc, order, note);
        this.total = total;
        this.guid = guid;
        this.etag = etag;
        this.dirty = dirty;
    }

    /**
     * super.clone makes a shallow copy that shares the string fields. If cloning fails, the same
     * instance is returned instead of a copy.
     */
    public NoteRecord copy() {
        NoteRecord obj = null;
        try {
            obj = (NoteRecord) super.clone();
        } catch (CloneNotSupportedException e) {
            Logger2.logError("Lucy", "Cloning not allowed.");
            obj = this;
        }
        return obj;
    }

    public int getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String name) {
        this.title = name;
    }

    public String getPath() {
        return this.path;
    }

    /**
     * Returns the description field, the modified time, not flags.
     */
    public String getFlags() {
        return this.description;
    }

    /**
     * Returns position, the seq_order.
     */
    public int getDescription() {
        return this.position;
    }

    /**
     * Returns count, the parent notebook id.
     */
    public int getPosition() {
        return this.count;
    }

    /**
     * Returns flags, the type: 1 for a note, 2 for a notebook.
     */
    public int getCount() {
        return this.flags;
    }

    public int getOrder() {
        return this.order;
    }

    /**
     * Writes position, which getDescription returns.
     */
    public void setPosition(int pos) {
        this.position = pos;
    }

    public String getNote() {
        return this.note;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Sync status, which stays 0 unless the longest constructor was used.
     */
    public int getTotal() {
        return total;
    }
}
