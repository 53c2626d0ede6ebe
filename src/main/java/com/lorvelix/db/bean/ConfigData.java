/*
 * Stored setting row; ConfigDataDAO reads and upserts it by key.
 */
package com.lorvelix.db.bean;

/** Key/value row. */
public class ConfigData {
    public long rowid;
    public String key;
    public String value;
}
