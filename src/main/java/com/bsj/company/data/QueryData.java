/*
 * SQLite-backed key-value store with three tables of the same shape, a text key and a text value.
 * Each method gets the database, does one operation and closes the helper, so callers need no open
 * or close order. Saving an existing key replaces its value instead of adding a row.
 */
package com.bsj.company.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** 本地键值存储，表 String、CloudUser、CloudPersonalUser */
public class QueryData extends SQLiteOpenHelper {
    private static final String[] TABLES = {"String", "CloudUser", "CloudPersonalUser"};

    public QueryData(Context context) {
        super(context, "cloud_comm.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            // The primary key allows one row per key in each table.
            db.execSQL("CREATE TABLE \"" + table + "\" (key TEXT PRIMARY KEY, value TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** 键是否已保存 */
    public Boolean select(String table, String key) {
        try (Cursor cursor = getReadableDatabase().query("\"" + table + "\"", null, "key=?", new String[]{key}, null, null, null)) {
            // True when any row matches; the cursor and the helper are both closed even if the
            // query throws.
            return cursor.moveToFirst();
        } finally {
            close();
        }
    }

    /** 表中保存的全部值 */
    public List<String> select(String table) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("\"" + table + "\"", new String[]{"value"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } finally {
            close();
        }
        return values;
    }

    public void update(String table, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // CONFLICT_REPLACE makes this an upsert: saving key "a" twice leaves one row with the
        // second value.
        getWritableDatabase().insertWithOnConflict("\"" + table + "\"", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        close();
    }

    public void delete(String table, String key) {
        getWritableDatabase().delete("\"" + table + "\"", "key=?", new String[]{key});
        close();
    }
}
