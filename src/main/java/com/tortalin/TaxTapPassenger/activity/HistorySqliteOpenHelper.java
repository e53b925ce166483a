/*
 * Reads and writes the trip table "main" in an SQLite file opened directly from a fixed path.
 * open() stores a handle in the database field, and getallBookmark, getFromId and insert all use
 * it, so each call has to come between open() and close(). Both read methods turn every row into a
 * map keyed by upper-case names ("ID" through "PHONE") that the history screen binds and reads by
 * those exact strings. close() releases the direct handle and then any handle the helper holds
 * itself.
 */
package com.tortalin.TaxTapPassenger.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class HistorySqliteOpenHelper extends SQLiteOpenHelper {


    private static final String DB_NAME = "history.db";
    private static final String DB_TABLE = "main";
    private static final int DB_VERSION = 3;
    /**
     * Null until open() is called; the query and insert methods use it without a check.
     */
    private SQLiteDatabase database;
    private Context context;
    /**
     * Opened directly with NO_LOCALIZED_COLLATORS, so no localized collator is set up, and
     * DB_NAME, DB_VERSION, onCreate and onUpgrade play no part in reaching this file.
     */
    private String myPath = "/data/data/com.tortalin.TaxTapPassenger/databases/history.db";



    public static final String KEY_ID = "id";
    public static final String KEY_ONESIGNAL = "onesignal_id";
    public static final String KEY_MABDA = "mabda";
    public static final String KEY_MAGHSAD = "maghsad";
    public static final String KEY_SLAT = "s_lat";
    public static final String KEY_SLNG = "s_lng";
    public static final String KEY_ELAT = "e_lat";
    public static final String KEY_ELNG = "e_lng";
    public static final String KEY_PRICE = "price";
    public static final String KEY_DATE = "date";
    public static final String KEY_PHONE = "phone";


    public HistorySqliteOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Each open replaces the stored handle without closing the previous one; callers pair it with
     * close(), which closes it.
     */
    public HistorySqliteOpenHelper open() throws SQLException {
        //---opens the database---
        database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        return this;
    }
    /**
     * Returns all rows of main in query order, one map per row; an empty table gives an empty
     * list. Each listed column must exist: getColumnIndex returns -1 for an unknown name and
     * getString(-1) throws.
     */
    public ArrayList<HashMap<String, String>> getallBookmark(){
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT  * FROM " + DB_TABLE ;
        SQLiteDatabase db = database;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("ID", cursor.getString(cursor.getColumnIndex(KEY_ID)));
                map.put("ONESIGNAL", cursor.getString(cursor.getColumnIndex(KEY_ONESIGNAL)));
                map.put("MABDA", cursor.getString(cursor.getColumnIndex(KEY_MABDA)));
                map.put("MAGHSAD", cursor.getString(cursor.getColumnIndex(KEY_MAGHSAD)));
                map.put("S_LAT", cursor.getString(cursor.getColumnIndex(KEY_SLAT)));
                map.put("S_LNG", cursor.getString(cursor.getColumnIndex(KEY_SLNG)));
                map.put("E_LAT", cursor.getString(cursor.getColumnIndex(KEY_ELAT)));
                map.put("E_LNG", cursor.getString(cursor.getColumnIndex(KEY_ELNG)));
                map.put("PRICE", cursor.getString(cursor.getColumnIndex(KEY_PRICE)));
                map.put("DATE", cursor.getString(cursor.getColumnIndex(KEY_DATE)));
                map.put("PHONE", cursor.getString(cursor.getColumnIndex(KEY_PHONE)));


                wordList.add(map);
            } while (cursor.moveToNext());
        }
        // The maps hold only Strings, so nothing refers to the cursor once it is closed.
        cursor.close();
        return wordList;
    }

    /**
     * Same row mapping as getallBookmark, limited by WHERE id = ?, and every matching row is
     * returned. The id is bound as an argument, not joined into the SQL text, so quotes in it are
     * not parsed; if id is an INTEGER column, SQLite applies numeric affinity and the text "7"
     * matches 7.
     */
    public ArrayList<HashMap<String, String>> getFromId(String id){
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT  * FROM " + DB_TABLE + " WHERE " + KEY_ID + " = ?";
        SQLiteDatabase db = database;
        // String.valueOf returns a String argument unchanged and turns null into the text "null".
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("ID", cursor.getString(cursor.getColumnIndex(KEY_ID)));
                map.put("ONESIGNAL", cursor.getString(cursor.getColumnIndex(KEY_ONESIGNAL)));
                map.put("MABDA", cursor.getString(cursor.getColumnIndex(KEY_MABDA)));
                map.put("MAGHSAD", cursor.getString(cursor.getColumnIndex(KEY_MAGHSAD)));
                map.put("S_LAT", cursor.getString(cursor.getColumnIndex(KEY_SLAT)));
                map.put("S_LNG", cursor.getString(cursor.getColumnIndex(KEY_SLNG)));
                map.put("E_LAT", cursor.getString(cursor.getColumnIndex(KEY_ELAT)));
                map.put("E_LNG", cursor.getString(cursor.getColumnIndex(KEY_ELNG)));
                map.put("PRICE", cursor.getString(cursor.getColumnIndex(KEY_PRICE)));
                map.put("DATE", cursor.getString(cursor.getColumnIndex(KEY_DATE)));
                map.put("PHONE", cursor.getString(cursor.getColumnIndex(KEY_PHONE)));


                wordList.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return wordList;
    }

    /**
     * Builds one row from ten arguments; id is not set, so its value comes from the table
     * definition. ContentValues matches by column name, so the put order does not matter, but
     * callers must follow the parameter order, which puts maghsad before the start coordinates.
     */
    public void insert(String onesignal,String mabda, String maghsad, String s_lat, String s_lng,String e_lat ,String e_lng,String price,String date,String phone) {
        SQLiteDatabase db = database;
        ContentValues cv = new ContentValues();

        cv.put(KEY_ONESIGNAL, onesignal);
        cv.put(KEY_MABDA, mabda);
        cv.put(KEY_SLAT, s_lat);
        cv.put(KEY_SLNG, s_lng);
        cv.put(KEY_MAGHSAD, maghsad);
        cv.put(KEY_ELAT, e_lat);
        cv.put(KEY_ELNG, e_lng);
        cv.put(KEY_PRICE, price);
        cv.put(KEY_DATE, date);
        cv.put(KEY_PHONE, phone);

        // cv always holds ten entries, so the null nullColumnHack never comes into play.
        db.insert(DB_TABLE, null, cv);

    }




    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    /**
     * Empty; open() does not use the helper's create path.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    /**
     * Empty; DB_VERSION changes have no effect through open().
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
