package com.sydatix.registerbook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Key/value store of the document shortcuts. The constructor keeps the instance, so the static
 * calls work once one exists.
 */
public class ShortcutDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "document_shortcuts.db";
    private static final String TABLE = "shortcuts";
    private static final String KEY = "key";
    private static final String VALUE = "value";
    private static ShortcutDatabase instance;

    public ShortcutDatabase(Context context) {
        super(context, DATABASE_NAME, null, 1);
        instance = this;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + KEY + " TEXT PRIMARY KEY, " + VALUE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts a new key, or with update true changes an existing key's value. False when the key is
     * already there (insert) or is not there (update).
     */
    static boolean save(String key, String value, boolean update) {
        SQLiteDatabase db = instance.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(VALUE, value);
        if (update) {
            return db.update(TABLE, values, KEY + " = ?", new String[]{key}) > 0;
        }
        values.put(KEY, key);
        return db.insert(TABLE, null, values) != -1;
    }

    static boolean delete(String key) {
        return instance.getWritableDatabase().delete(TABLE, KEY + " = ?", new String[]{key}) > 0;
    }

    static String read(String key) {
        try (Cursor cursor = instance.getReadableDatabase().query(TABLE, new String[]{VALUE}, KEY + " = ?",
                new String[]{key}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Every stored value, in the order the keys were added.
     */
    ArrayList<String> readAll() {
        ArrayList<String> values = new ArrayList<String>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{VALUE}, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    void clearAll() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
