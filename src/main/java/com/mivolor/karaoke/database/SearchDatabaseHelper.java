/*
 * Stores favourite karaoke videos in one SQLite table and returns them as YoutubeData objects or
 * raw cursors. A caller builds the class with a database name, calls open() to get the writable
 * handle, uses the insert, update, query and delete methods, and then calls close(). The handle is
 * a static field, so every instance of this class shares it, and each open() or onUpgrade()
 * replaces it for all of them. The nested SQLiteOpenHelper creates the table, and when
 * DATABASE_VERSION rises it drops and recreates the table, which discards every saved row.
 */
package com.mivolor.karaoke.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivolor.karaoke.YoutubeData;

import java.util.ArrayList;
import java.util.List;

public class SearchDatabaseHelper {

    /**
     * Shared by all instances and null until open() or onUpgrade() runs, so every query method
     * needs one of those called first.
     */
    private static SQLiteDatabase mDB;

    private final String DB_NAME;
    private final String TABLE_NAME = "myfavorite_karaoke";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. A higher value runs the
     * nested onUpgrade, which empties the table.
     */
    private static final int DATABASE_VERSION = 6;
    private final Context mCtx;

    private final String VIDEO_ID = "videoId";
    private final String TITLE = "title";
    private final String URL = "url";
    /**
     * Filled from YoutubeData.lockup on insert and update, and read back as the date argument of
     * YoutubeData.
     */
    private final String SAVED_DATE = "saved_date";
    private final String REMARKS = "remarks";

    private class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context, String dbName) {
            super(context, dbName, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The column order here fixes the indexes that getAllSearchedList and print read: id
            // 0, videoId 1, title 2, url 3, saved_date 4, remarks 5.
            String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +
                    "(" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + VIDEO_ID + " TEXT, "
                    + TITLE + " TEXT, "
                    + URL + " TEXT, "
                    + SAVED_DATE + " TEXT, "
                    + REMARKS + " TEXT);";

            db.execSQL(CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVerion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }

    public SearchDatabaseHelper(Context context, String dbName) {
        this.mCtx = context;
        DB_NAME = dbName;
    }

    /**
     * Runs on demand whatever the version is, and leaves an empty table. getWritableDatabase may
     * already have created or upgraded the file before the drop.
     */
    public void onUpgrade() {
        DatabaseHelper mHelper = new DatabaseHelper(mCtx, DB_NAME);

        mDB = mHelper.getWritableDatabase();
        mDB.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        mHelper.onCreate(mDB);
    }

    public SearchDatabaseHelper open() throws SQLException {
        DatabaseHelper mHelper = new DatabaseHelper(mCtx, DB_NAME);
        mDB = mHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDB.close();
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, or -1 on failure. There is no duplicate
     * check, so saving one videoId twice gives two rows.
     */
    public long insertColumn(YoutubeData ytData, String remarks) {
        ContentValues values = new ContentValues();
        values.put(VIDEO_ID, ytData.videoId);
        values.put(TITLE, ytData.title);
        values.put(URL, ytData.url);
        values.put(SAVED_DATE, ytData.lockup);
        values.put(REMARKS, remarks);
        return mDB.insert(TABLE_NAME, null, values);
    }

    public boolean updateColumn(long id, YoutubeData ytData, String remarks) {
        ContentValues values = new ContentValues();
        values.put(VIDEO_ID, ytData.videoId);
        values.put(TITLE, ytData.title);
        values.put(URL, ytData.url);
        values.put(SAVED_DATE, ytData.lockup);
        values.put(REMARKS, remarks);
        // The id is the primary key, so at most one row matches, and the result is true only if
        // that row existed.
        return mDB.update(TABLE_NAME, values, "id" + "=" + id, null) > 0;
    }

    /**
     * Returns a cursor over the rows with this videoId, and the caller must close it. Returns null
     * when nothing matches or the query throws, and closes the empty cursor itself in that case.
     */
    public Cursor findSearch(YoutubeData ytData) {
        try {
            String selectColumn = "select * from " + TABLE_NAME + " where " + VIDEO_ID + " = ?";
            Cursor c = mDB.rawQuery(selectColumn, new String[]{ytData.videoId});

            if (c != null && c.getCount() != 0) {
                return c;
            }
            if (c != null) c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns a cursor over all rows even when the table is empty, so the caller checks the count
     * and closes it.
     */
    public Cursor hasData() {
        return mDB.rawQuery("SELECT  * FROM " + TABLE_NAME, null);
    }

    /**
     * Example: the row (7, "abc", "Song", "u", "d", "r") becomes a YoutubeData with videoId "abc",
     * title "Song", url "u" and date "d", with its other fields blank or false. Remarks are not
     * read back. An empty table gives an empty list, and an exception gives null.
     */
    public List<Object> getAllSearchedList() {
        try {
            List<Object> item = new ArrayList<>();

            Cursor c = mDB.rawQuery("SELECT  * FROM " + TABLE_NAME, null);

            if (c.moveToFirst()) {
                do {
                    String videoId = c.getString(1);
                    String title = c.getString(2);
                    String url = c.getString(3);
                    String date = c.getString(4);

                    YoutubeData ytData = new YoutubeData(videoId, "", title, url, date, "", false);
                    item.add(ytData);
                } while (c.moveToNext());
            }
            c.close();

            return item;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void deleteAll() {
        try {
            mDB.execSQL("DELETE FROM " + TABLE_NAME);
            // This also closes the shared handle, so open() must run again before any instance
            // uses it.
            mDB.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the six columns of each row to standard output, separated by spaces.
     */
    public void print() {
        try {
            Cursor cursor = mDB.query(TABLE_NAME, null, null, null, null, null, null);

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String msg = "";
                    msg += (cursor.getInt(0) + " ");
                    msg += (cursor.getString(1) + " ");
                    msg += (cursor.getString(2) + " ");
                    msg += (cursor.getString(3) + " ");
                    msg += (cursor.getString(4) + " ");
                    msg += (cursor.getString(5) + " ");
                    msg += "\n";
                    System.out.println(msg);
                    cursor.moveToNext();
                }
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
