/*
 * Manages one local SQLite table of users. addUser writes a row at login, getUserDetails reads the
 * first row back, setStatusTrue marks rows, and deleteUsers empties the table. addUser leaves the
 * status column out, so it is null until setStatusTrue runs.
 */
package com.tortalin.taxido.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * Keeps the logged-in user in a local table; "email" holds the user's phone number.
 */
public class SQLiteHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "taxi_user";
    private static final String TABLE_USER = "user";

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An INTEGER PRIMARY KEY column is SQLite's rowid, so inserts that omit id get the next
        // number automatically.
        db.execSQL("CREATE TABLE " + TABLE_USER + " (id INTEGER PRIMARY KEY, name TEXT, email TEXT, uid TEXT, status TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops and recreates the table, which loses the stored user.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        onCreate(db);
    }

    public void addUser(String name, String email, String uid) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("email", email);
        values.put("uid", uid);
        // insert adds a row without replacing earlier ones, so getUserDetails reads whichever row
        // the query returns first.
        getWritableDatabase().insert(TABLE_USER, null, values);
    }

    /**
     * Returns the stored user's name, email and uid; empty when nobody is logged in.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        Cursor cursor = getReadableDatabase().query(TABLE_USER, new String[]{"name", "email", "uid"}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            user.put("name", cursor.getString(0));
            user.put("email", cursor.getString(1));
            user.put("uid", cursor.getString(2));
        }
        cursor.close();
        return user;
    }

    public void setStatusTrue() {
        ContentValues values = new ContentValues();
        values.put("status", "true");
        // A null where clause updates every row in the table.
        getWritableDatabase().update(TABLE_USER, values, null, null);
    }

    public void deleteUsers() {
        getWritableDatabase().delete(TABLE_USER, null, null);
    }
}
