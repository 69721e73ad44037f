/*
 * Keeps a history of search strings in one SQLite table that has an auto-increment id and the
 * text. The class needs open() before use and holds its handle in a static field shared by all
 * instances. It drops and recreates the table when DATABASE_VERSION rises or when onUpgrade() is
 * called. Callers insert a term, look it up or delete it by its exact text, and read the list back
 * newest first.
 */
package com.mivolor.karaoke.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class SearchWordsDatabaseHelper {

    /**
     * Null until open() or onUpgrade() runs. Closing it through close() or deleteAll() affects
     * every instance.
     */
    private static SQLiteDatabase mDB;

    private final String DB_NAME;
    private final String TABLE_NAME = "search_string";
    private static final int DATABASE_VERSION = 2;
    private final Context mCtx;

    private final String ID = "id";
    private final String SEARCHSTR = "searched";

    private class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context, String dbName) {
            super(context, dbName, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The id is AUTOINCREMENT, so ids only grow, and sorting by id gives the order of
            // insertion.
            String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + SEARCHSTR + " TEXT);";

            db.execSQL(CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVerion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }

    public SearchWordsDatabaseHelper(Context context, String dbName) {
        this.mCtx = context;
        DB_NAME = dbName;
    }

    public void onUpgrade() {
        DatabaseHelper mHelper = new DatabaseHelper(mCtx, DB_NAME);

        mDB = mHelper.getWritableDatabase();
        mDB.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        mHelper.onCreate(mDB);
    }

    public SearchWordsDatabaseHelper open() throws SQLException {
        DatabaseHelper mHelper = new DatabaseHelper(mCtx, DB_NAME);
        mDB = mHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDB.close();
    }

    /**
     * A term that is already stored goes in again as a new row. Returns the row id, or -1 on
     * failure.
     */
    public long insertColumn(String s) {
        ContentValues values = new ContentValues();
        values.put(SEARCHSTR, s);
        return mDB.insert(TABLE_NAME, null, values);
    }

    public boolean updateColumn(long id, String s) {
        ContentValues values = new ContentValues();
        values.put(SEARCHSTR, s);
        return mDB.update(TABLE_NAME, values, ID + "=" + id, null) > 0;
    }

    /**
     * With SQLite's default comparison the match is exact and case-sensitive. Returns the cursor
     * on a hit, which the caller must close, and returns null when nothing matches or an error
     * occurs.
     */
    public Cursor findSearch(String s) {
        try {
            String selectColumn = "select * from " + TABLE_NAME + " where " + SEARCHSTR + " = ?";
            Cursor c = mDB.rawQuery(selectColumn, new String[]{s});

            if (c == null || c.getCount() == 0) {
                if (c != null) c.close();
                return null;
            } else {
                return c;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public Cursor hasData() {
        return mDB.rawQuery("SELECT  * FROM " + TABLE_NAME, null);
    }

    /**
     * Deletes every row whose text equals s, so all duplicates go at once. Returns the number
     * deleted, which is 0 when nothing matched.
     */
    public int deletetColumn(String s) {
        return mDB.delete(TABLE_NAME, SEARCHSTR + "= ?", new String[]{s});
    }

    public ArrayList<String> getAllSearchedList() {
        try {
            ArrayList<String> recent = new ArrayList<>();
            // Example: inserting "a", "b" and "c" gives ids 1, 2 and 3, and this query returns
            // ["c", "b", "a"].
            Cursor c = mDB.rawQuery("SELECT  * FROM " + TABLE_NAME + " order by " + ID + " desc", null);

            if (c.moveToFirst()) {
                do {
                    // The column is looked up by name, so this does not depend on column position.
                    recent.add(c.getString(c.getColumnIndex(SEARCHSTR)));
                } while (c.moveToNext());
            }
            c.close();

            return recent;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure returns null, while an empty table returns an empty list.
            return null;
        }
    }

    public void deleteAll() {
        try {
            mDB.execSQL("DELETE FROM " + TABLE_NAME);
            // This closes the shared handle, so open() is needed again afterwards.
            mDB.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the id and text of each row to standard output.
     */
    public void print() {
        try {
            Cursor cursor = mDB.query(TABLE_NAME, null, null, null, null, null, null);

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String msg = "";
                    msg += (cursor.getInt(0) + " ");
                    msg += (cursor.getString(cursor.getColumnIndex(SEARCHSTR)) + " ");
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
