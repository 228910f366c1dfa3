package com.htc.lucy.datamodel;

import com.htc.lucy.util.Logger2;

public class NoteRecord implements Cloneable {

    // One row of display_items: type 1 note, 2 notebook; parent is the notebook id (0 = root),
    // seqOrder the position in the list, number the count of notes in a notebook, calendarEvent
    // the linked event, status the sync status (3 deleted, 5 being downloaded).
    private int type, status;
    private int id, parent, seqOrder;
    private String title, path, modifiedTime, calendarEvent, color;

    private String tag;
    private int number;
    private String guid, etag;
    private boolean dirty;

    @Override
    public Object clone() {
        return this.copy();
    }

    public NoteRecord(String title, String path, int parent, int type,
            int seqOrder, String modifiedTime, int number) {
        this(title, path, parent, 0, type, seqOrder, modifiedTime, number);
    }

    public NoteRecord(String title, String path, int parent, int id, int type,
            int seqOrder, String modifiedTime, int number) {
        this.id = id;
        this.title = title;
        this.parent = parent;
        this.path = path;
        this.type = type;
        this.seqOrder = seqOrder;
        this.modifiedTime = modifiedTime;
        this.color = null;
        this.number = number;
    }

    public NoteRecord(String title, String path, int parent, int id, int type,
            int seqOrder, String modifiedTime, int number, String calendarEvent) {
        this(title, path, parent, id, type, seqOrder, modifiedTime, number);
        this.calendarEvent = calendarEvent;
    }

    public NoteRecord(String title, String path, int parent, int id, int type,
            int seqOrder, String modifiedTime, int number, String calendarEvent, int status,
            String guid, String etag, boolean dirty) {
        this(title, path, parent, id, type, seqOrder, modifiedTime, number, calendarEvent);
        this.status = status;
        this.guid = guid;
        this.etag = etag;
        this.dirty = dirty;
    }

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

    /** The modified time (milliseconds as text). */
    public String getFlags() {
        return this.modifiedTime;
    }

    /** The seq_order of the row. */
    public int getDescription() {
        return this.seqOrder;
    }

    /** The parent notebook id. */
    public int getPosition() {
        return this.parent;
    }

    /** The type: 1 note, 2 notebook. */
    public int getCount() {
        return this.type;
    }

    /** The number of notes in a notebook. */
    public int getOrder() {
        return this.number;
    }

    public void setDescription(int seqOrder) {
        this.seqOrder = seqOrder;
    }

    /** The linked calendar event. */
    public String getNote() {
        return this.calendarEvent;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** The sync status. */
    public int getTotal() {
        return status;
    }
}
