/*
 * Creates its SQL table lazily on the first access through db(), then stores string values under
 * string keys with insert-or-replace and reads them back by primary key.
 */
package com.quanenix.sdk.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One key/value table of a {@link Database}; it is created on first use.
 */
public class Table {

    private final Database database;
    private final String name;
    /**
     * Only this object's flag: another Table for the same name runs CREATE TABLE IF NOT EXISTS
     * again, which keeps an existing table and its rows.
     */
    private boolean created;

    Table(Database database, String name) {
        this.database = database;
        this.name = name;
    }

    private synchronized SQLiteDatabase db() {
        SQLiteDatabase db = database.db();
        if (!created) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (k TEXT PRIMARY KEY, v TEXT)");
            created = true;
        }
        return db;
    }

    public boolean put(String key, String value) {
        // A key already present is overwritten, so put returns true unless execSQL throws.
        db().execSQL("INSERT OR REPLACE INTO " + name + " (k, v) VALUES (?, ?)", new Object[] {key, value});
        return true;
    }

    public String get(String key, String def) {
        try (Cursor c = db().rawQuery("SELECT v FROM " + name + " WHERE k = ?", new String[] {key})) {
            // A missing key yields def, but a row whose value is SQL NULL reads back as null, not
            // def.
            return c.moveToFirst() ? c.getString(0) : def;
        }
    }

    public void clear() {
        db().delete(name, null, null);
    }
}
