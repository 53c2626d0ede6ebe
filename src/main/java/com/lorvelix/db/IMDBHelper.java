/*
 * Maps plain bean classes to SQLite tables by reflection, with one database file per signed-in
 * jid. onCreate builds each table from the public instance fields of type String, int, long,
 * boolean, float or double. toValues and fromCursor copy those fields to and from rows, and the
 * bean's public long rowid field mirrors the _id key. getInstance swaps the shared helper when the
 * signed-in jid changes. The query and write methods all use the table named by the class's simple
 * name.
 */
package com.lorvelix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.campus.QDApplication;
import com.lorvelix.db.bean.BaseNotifyMsg;
import com.lorvelix.db.bean.ChatBg;
import com.lorvelix.db.bean.ChatSettingData;
import com.lorvelix.db.bean.ConfigData;
import com.lorvelix.db.bean.MailBox;
import com.lorvelix.db.bean.QdGroupMsg;
import com.lorvelix.db.bean.QdOneMsg;
import com.lorvelix.db.bean.ReceiptMsg;
import com.lorvelix.db.bean.User;
import com.lorvelix.db.bean.UserInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's database: one table per bean class, named after the class, one column per
 * public field of a simple type, and the _id key held in the bean's rowid field.
 */
public class IMDBHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    /**
     * Each class listed here gets a table on creation and is dropped on upgrade; a bean class
     * missing from this list has no table.
     */
    private static final Class<?>[] TABLES = {QdOneMsg.class, QdGroupMsg.class, MailBox.class,
            ReceiptMsg.class, ConfigData.class, ChatBg.class, ChatSettingData.class,
            BaseNotifyMsg.class, UserInfo.class};

    private static IMDBHelper instance;
    private final String jid;

    private IMDBHelper(Context context, String jid) {
        // Each jid gets its own file, "im_" + jid + ".db", so accounts keep separate data.
        super(context, "im_" + jid + ".db", null, VERSION);
        this.jid = jid;
    }

    /** The signed-in user's database; with nobody signed in, the one still open (or null). */
    public static synchronized IMDBHelper getInstance() {
        User user = SessionManager.getCurrentUser();
        if (user == null || TextUtils.isEmpty(user.jid)) {
            return instance;
        }
        if (instance == null || !instance.jid.equals(user.jid)) {
            if (instance != null) {
                // The previous user's database is closed before the helper is replaced.
                instance.close();
            }
            instance = new IMDBHelper(QDApplication.getContext(), user.jid);
        }
        return instance;
    }

    public void exec(String sql, Object[] args) {
        getWritableDatabase().execSQL(sql, args);
    }

    public synchronized void closeDB() {
        close();
        // Clears the shared instance only if it is still this helper, so closing a stale helper
        // does not drop the current user's.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> table : TABLES) {
            StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table.getSimpleName())
                    .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(table)) {
                Class<?> t = f.getType();
                // For ChatSettingData this yields CREATE TABLE ChatSettingData (_id INTEGER
                // PRIMARY KEY AUTOINCREMENT, "chat_id" TEXT, "chat_type" INTEGER, "receive_notify"
                // INTEGER), with the column order following getFields. Booleans become INTEGER
                // columns holding 1 or 0.
                sql.append(", \"").append(f.getName()).append("\" ")
                        .append(t == String.class ? "TEXT" : t == float.class || t == double.class ? "REAL" : "INTEGER");
            }
            db.execSQL(sql.append(")").toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising VERSION drops every table and recreates it empty, so stored rows are lost.
        for (Class<?> table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table.getSimpleName());
        }
        onCreate(db);
    }

    private static List<Field> columns(Class<?> cls) {
        List<Field> list = new ArrayList<Field>();
        for (Field f : cls.getFields()) {
            Class<?> t = f.getType();
            // rowid is left out because it mirrors the _id primary key instead of being a column
            // of its own.
            if (Modifier.isStatic(f.getModifiers()) || f.getName().equals("rowid")) {
                continue;
            }
            // Fields of other types, such as BaseNotifyMsg's mGoodsMsg, get no column and are
            // neither saved nor loaded.
            if (t == String.class || t == int.class || t == long.class || t == boolean.class
                    || t == float.class || t == double.class) {
                list.add(f);
            }
        }
        return list;
    }

    public static ContentValues toValues(Object bean) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(bean.getClass())) {
                // Only String fields can be null here; primitives come back boxed.
                Object v = f.get(bean);
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else {
                    // Numbers are put as their text; the INTEGER or REAL column affinity turns
                    // them back into numbers when they are stored.
                    values.put(f.getName(), v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static <T> T fromCursor(Cursor c, Class<T> cls) throws Exception {
        // Needs a public no-argument constructor and a public long rowid field; otherwise the
        // exception surfaces from queryAll as an IllegalStateException.
        T bean = cls.newInstance();
        cls.getField("rowid").setLong(bean, c.getLong(c.getColumnIndex("_id")));
        for (Field f : columns(cls)) {
            int i = c.getColumnIndex(f.getName());
            Class<?> t = f.getType();
            // A column missing from the cursor or holding NULL leaves the field at its constructor
            // default.
            if (i < 0 || c.isNull(i)) {
                continue;
            }
            if (t == String.class) {
                f.set(bean, c.getString(i));
            } else if (t == int.class) {
                f.setInt(bean, c.getInt(i));
            } else if (t == long.class) {
                f.setLong(bean, c.getLong(i));
            } else if (t == boolean.class) {
                f.setBoolean(bean, c.getInt(i) != 0);
            } else if (t == float.class) {
                f.setFloat(bean, c.getFloat(i));
            } else {
                // Only double reaches this branch, since columns admits no other remaining type.
                f.setDouble(bean, c.getDouble(i));
            }
        }
        return bean;
    }

    /** Inserts the bean, sets its rowid and returns it. */
    public long insert(Object bean) {
        // SQLiteDatabase.insert returns -1 on failure, and that value is still written into rowid
        // and returned.
        long rowid = getWritableDatabase().insert(bean.getClass().getSimpleName(), null, toValues(bean));
        try {
            bean.getClass().getField("rowid").setLong(bean, rowid);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return rowid;
    }

    /** Writes every column of the bean into its row (by rowid). */
    public void update(Object bean, long rowid) {
        // Every mapped column is written, so a null String field overwrites the stored value with
        // NULL.
        getWritableDatabase().update(bean.getClass().getSimpleName(), toValues(bean), "_id=?",
                new String[]{String.valueOf(rowid)});
    }

    public int update(Class<?> cls, ContentValues values, String where, String[] args) {
        return getWritableDatabase().update(cls.getSimpleName(), values, where, args);
    }

    public int delete(Class<?> cls, String where, String[] args) {
        return getWritableDatabase().delete(cls.getSimpleName(), where, args);
    }

    public <T> List<T> queryAll(Class<T> cls, String selection, String[] args, String orderBy, String limit) {
        List<T> list = new ArrayList<T>();
        Cursor c = getReadableDatabase().query(cls.getSimpleName(), null, selection, args, null, null, orderBy, limit);
        try {
            while (c.moveToNext()) {
                list.add(fromCursor(c, cls));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            // The cursor is closed even when mapping a row throws.
            c.close();
        }
        return list;
    }

    /** The first row that matches, or null. */
    public <T> T query(Class<T> cls, String selection, String[] args, String orderBy) {
        // Asks the database for a single row with limit "1" instead of loading all matches.
        List<T> list = queryAll(cls, selection, args, orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** The first column of the first row of a query, or 0. */
    public long queryLong(String sql, String[] args) {
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            // An empty result and a stored 0 both return 0.
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }
}
