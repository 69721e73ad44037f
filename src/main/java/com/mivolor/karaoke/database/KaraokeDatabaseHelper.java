/*
 * Keeps a table of videos in SQLite, with an autoincrement id per row. insertData adds a video
 * only when its videoId is not already stored. open() must be called first to set mDB, which is
 * static and so shared by every instance. Reads rebuild YoutubeData by column position, matching
 * the order set in onCreate. deleteAll empties the table and closes the connection, so open() must
 * run again before further use.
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

public class KaraokeDatabaseHelper {
    /**
     * Any version change makes onUpgrade drop the table and recreate it empty, with no migration
     * of existing rows.
     */
    private static final int DATABASE_VERSION = 3;
    public final String TABLE_NAME = "karaoke_db";
    private final String VIDEO_ID = "videoId";
    private final String TITLE = "title";
    private final String URL = "url";
    private final String LOCKUP = "lockup";
    private final String DURATION = "duration";

    /**
     * Static, so opening or closing through one instance affects every other instance.
     */
    private static SQLiteDatabase mDB;
    private final Context mCtx;
    private final String DB_NAME;

    public KaraokeDatabaseHelper(Context c, String dbName) {
        mCtx = c;
        DB_NAME = dbName;
    }

    public KaraokeDatabaseHelper open() throws SQLException {
        DatabaseHelper mDBHelper = new DatabaseHelper(mCtx, DB_NAME);
        mDB = mDBHelper.getWritableDatabase();

        return this;
    }

    public void close() {
        mDB.close();
    }

    public class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context, String dbName) {
            super(context, dbName, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The column order id, videoId, title, url, lockup, duration gives indexes 0 to 5,
            // which getAllKaraokeList and print rely on.
            String sqlCreate = "CREATE TABLE " + TABLE_NAME + "(" +
                    "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    VIDEO_ID + " TEXT, " +
                    TITLE + " TEXT, " +
                    URL + " TEXT, " +
                    LOCKUP + " TEXT, " +
                    DURATION + " TEXT" + ");";

            db.execSQL(sqlCreate);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
            db.execSQL(sql);
            onCreate(db);
        }
    }

    /**
     * Clears the table regardless of version by opening a new connection into mDB, dropping the
     * table and recreating it.
     */
    public void onUpgrade() {
        DatabaseHelper mDBHelper = new DatabaseHelper(mCtx, DB_NAME);
        mDB = mDBHelper.getWritableDatabase();
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        mDB.execSQL(sql);
        mDBHelper.onCreate(mDB);
    }

    public void deleteAll() {
        try {
            mDB.execSQL("DELETE FROM " + TABLE_NAME);
            // Closes the shared connection after the delete, so the next read or write needs
            // open() first.
            mDB.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks first, then inserts. A row is added only when the lookup returns no row with the same
     * videoId, so inserting the same video twice leaves one row. Errors are printed and swallowed,
     * and the caller is not told whether a row was added.
     */
    public void insertData(YoutubeData data) {
        Cursor cursor;
        try {
            cursor = mDB.rawQuery("select * from " + TABLE_NAME + " where " + VIDEO_ID + " = ?", new String[]{data.videoId});
            if (cursor != null && cursor.getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put(VIDEO_ID, data.videoId);
                values.put(TITLE, data.title);
                values.put(URL, data.url);
                values.put(LOCKUP, data.lockup);
                values.put(DURATION, data.duration);

                mDB.insert(TABLE_NAME, null, values);
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike insertData, this inserts without a duplicate check. It returns the new row id, or -1
     * on failure.
     */
    public long insertColumn(YoutubeData data) {
        ContentValues values = new ContentValues();
        values.put(VIDEO_ID, data.videoId);
        values.put(TITLE, data.title);
        values.put(URL, data.url);
        values.put(LOCKUP, data.lockup);
        values.put(DURATION, data.duration);

        return mDB.insert(TABLE_NAME, null, values);
    }

    public boolean updateColumn(long rowId, YoutubeData data) {
        ContentValues values = new ContentValues();
        values.put(VIDEO_ID, data.videoId);
        values.put(TITLE, data.title);
        values.put(URL, data.url);
        values.put(LOCKUP, data.lockup);
        values.put(DURATION, data.duration);
        // rowId is appended to the where clause directly. The result is true only when at least
        // one row was updated.
        long result = mDB.update(TABLE_NAME, values, "id" + "=" + rowId, null);
        return result > 0;
    }

    public int deleteKaraoke(String video_id) {
        // Removes every row matching the videoId and returns the count, which is 0 if none
        // matched.
        return mDB.delete(TABLE_NAME, VIDEO_ID + " = ?", new String[]{video_id});
    }

    /**
     * Hands back an open cursor only when a row exists, and the caller must close it. No match or
     * an exception gives null.
     */
    public Cursor findKaraoke(YoutubeData youtubeData) {
        Cursor cursor;
        try {
            cursor = mDB.rawQuery("select * from " + TABLE_NAME + " where " + VIDEO_ID + " = ?", new String[]{youtubeData.videoId});
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) cursor.close();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return cursor;
    }

    public ArrayList<YoutubeData> getAllKaraokeList() {
        try {
            ArrayList<YoutubeData> karaokeList = new ArrayList<>();
            // Descending id puts the most recently added videos first.
            String selectQuery = "SELECT  * FROM " + TABLE_NAME + " order by id desc";
            Cursor cursor = mDB.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    String videoId = cursor.getString(1);
                    String title = cursor.getString(2);
                    String url = cursor.getString(3);
                    String lockup = cursor.getString(4);
                    String duration = cursor.getString(5);

                    // Every item built here has the final flag set to true and takes its duration
                    // from column 5. If the query throws, the method returns null rather than an
                    // empty list.
                    karaokeList.add(new YoutubeData(videoId, "", title, url, lockup, duration, true));
                } while (cursor.moveToNext());
            }
            cursor.close();

            return karaokeList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Debug dump to standard output of columns 0 to 5 for each row. It returns without output when
     * the table is empty.
     */
    public void print() {
        try {
            Cursor cursor = mDB.query(TABLE_NAME, null, null, null, null, null, null);
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) cursor.close();
                return;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String str = "";
                int id = cursor.getInt(0);
                String videoId = cursor.getString(1);
                String title = cursor.getString(2);
                String url = cursor.getString(3);
                String lockup = cursor.getString(4);
                String duration = cursor.getString(5);

                str += "" + id + " ";
                str += videoId + " ";
                str += title + " ";
                str += url + " ";
                str += lockup + " ";
                str += duration + " ";
                str += "\n";

                System.out.println(str);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
