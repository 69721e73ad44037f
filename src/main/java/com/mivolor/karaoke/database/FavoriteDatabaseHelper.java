/*
 * Wraps a SQLite table of favorite videos. open() must be called before any read or write, because
 * it builds the helper and sets mDB; close() closes that connection. Rows have an autoincrement id
 * and are looked up by videoId, which the schema does not require to be unique. Reads rebuild
 * YoutubeData by column position, so the column order in onCreate must stay in step with
 * getAllFavoritList and print.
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

public class FavoriteDatabaseHelper {
    /**
     * Raising this version makes onUpgrade drop and recreate the table, which discards every
     * stored favorite.
     */
    private static final int DATABASE_VERSION = 1;
    public final String TABLE_NAME = "myfavorite_karaoke";
    private final String VIDEO_ID = "videoId";
    private final String TITLE = "title";
    private final String URL = "url";
    private final String SAVED_DATE = "saved_date";
    private final String REMARKS = "remarks";

    /**
     * Static, so every instance of this class shares whichever connection was opened last.
     */
    private static SQLiteDatabase mDB;
    private final Context mCtx;
    private final String DB_NAME;

    public FavoriteDatabaseHelper(Context c, String dbName) {
        mCtx = c;
        DB_NAME = dbName;
    }

    public FavoriteDatabaseHelper open() throws SQLException {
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
            // The column order id, videoId, title, url, saved_date, remarks gives the indexes 0 to
            // 5 that the readers use.
            String sqlCreate = "CREATE TABLE " + TABLE_NAME + "(" +
                    "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    VIDEO_ID + " TEXT, " +
                    TITLE + " TEXT, " +
                    URL + " TEXT, " +
                    SAVED_DATE + " TEXT, " +
                    REMARKS + " TEXT" + ");";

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
     * Wipes the table on demand, whatever the version. It opens a new connection into mDB, drops
     * the table and recreates it empty.
     */
    public void onUpgrade() {
        DatabaseHelper mDBHelper = new DatabaseHelper(mCtx, DB_NAME);
        mDB = mDBHelper.getWritableDatabase();
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        mDB.execSQL(sql);
        mDBHelper.onCreate(mDB);
    }

    public long insertColumn(YoutubeData data, String remarks) {
        ContentValues values = new ContentValues();
        values.put(VIDEO_ID, data.videoId);
        values.put(TITLE, data.title);
        values.put(URL, data.url);
        // The saved_date column is filled from the item's lockup field, and getAllFavoritList
        // reads it back into the lockup argument.
        values.put(SAVED_DATE, data.lockup);
        values.put(REMARKS, remarks);

        // Returns the new row id, or -1 if insert fails. Nothing checks for an existing videoId,
        // so inserting the same video twice gives two rows.
        return mDB.insert(TABLE_NAME, null, values);
    }

    public boolean updateColumn(long rowId, YoutubeData data, String remarks) {
        ContentValues values = new ContentValues();
        values.put(VIDEO_ID, data.videoId);
        values.put(TITLE, data.title);
        values.put(URL, data.url);
        values.put(SAVED_DATE, data.lockup);
        values.put(REMARKS, remarks);
        // rowId is appended to the where clause directly. The method returns true only when at
        // least one row changed.
        long result = mDB.update(TABLE_NAME, values, "id" + "=" + rowId, null);
        return result > 0;
    }

    public int deleteFavorite(String video_id) {
        // Deletes every row with this videoId and returns how many were removed.
        return mDB.delete(TABLE_NAME, VIDEO_ID + " = ?", new String[]{video_id});
    }

    /**
     * Returns an open cursor when at least one row matches, and the caller must close it. Returns
     * null when nothing matches or the query throws.
     */
    public Cursor findFavorite(YoutubeData youtubeData) {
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

    public ArrayList<YoutubeData> getAllFavoritList() {
        try {
            ArrayList<YoutubeData> favList = new ArrayList<>();
            // Orders by descending id, so the most recently inserted favorites come first.
            String selectQuery = "SELECT  * FROM " + TABLE_NAME + " order by id desc";
            Cursor cursor = mDB.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    String videoId = cursor.getString(1);
                    String title = cursor.getString(2);
                    String url = cursor.getString(3);
                    String lockup = cursor.getString(4);

                    // Each row becomes a YoutubeData with empty second and sixth constructor
                    // arguments and the final flag true. If the query throws, the method returns
                    // null instead of an empty list.
                    favList.add(new YoutubeData(videoId, "", title, url, lockup, "", true));
                } while (cursor.moveToNext());
            }
            cursor.close();

            return favList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes columns 0 to 5 of every row to standard output and returns quietly when the table is
     * empty.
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
