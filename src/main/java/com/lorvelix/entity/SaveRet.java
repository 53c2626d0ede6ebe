package com.lorvelix.entity;

/** Result of saving a message row: its rowid, and false in isNew when the row was already there. */
public class SaveRet {
    public long rowid;
    public boolean isNew;

    public SaveRet(long rowid, boolean isNew) {
        this.rowid = rowid;
        this.isNew = isNew;
    }
}
