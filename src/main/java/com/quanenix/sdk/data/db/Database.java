package com.quanenix.sdk.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A small key/value store over SQLite: each of its tables is an SQL table named
 * "&lt;store&gt;_&lt;table&gt;" with a text key and a text value.
 */
public class Database {

    private final SQLiteOpenHelper helper;
    private final String storeName;

    private Database(Context context, String storeName, String dbName) {
        this.storeName = storeName;
        // Version 1 with empty callbacks: the helper creates no tables, because each Table makes
        // its own on first use.
        this.helper = new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static Database open(Context context, String storeName, String dbName) {
        // The application context keeps the helper from holding on to an Activity.
        return new Database(context.getApplicationContext(), storeName, dbName);
    }

    public Table table(String name) {
        // The name goes into SQL unquoted, so store and table names must be valid SQL identifiers:
        // "notify_items" and "shown" give "notify_items_shown".
        return new Table(this, storeName + "_" + name);
    }

    SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }
}
