/*
 * Defines the SQLite schema for two playback-history tables and drives their creation and upgrade
 * through the open-helper callbacks. MostPlay and ResentPlay share the same song columns and
 * differ only in their last column: a play count in one, a favourite flag in the other. onUpgrade
 * drops both tables and reruns onCreate, so an upgrade discards every stored row. getDatabase
 * keeps the handle it opens in a field, and close releases that handle before closing the
 * superclass.
 */
package com.teltezo.database2;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{
    private static int databaseVersion = 0;
    private static String emptyString = "";
    private SQLiteDatabase database;

    public SQLiteDatabase getDatabase()
    {
        // The field is reassigned on each call, so close releases the most recently returned
        // handle. The first open of a new database triggers onCreate.
        database = getWritableDatabase();
        return database;
    }

    public static String createResentPlayTable()
    {
        // Every column is NOT NULL, so an insert must supply all eleven values, including
        // audioProgressSec and isfavorite as integers.
        return "CREATE TABLE ResentPlay ("
                + "_id INTEGER NOT NULL PRIMARY KEY,"
                + "album_id INTEGER NOT NULL,"
                + "artist TEXT NOT NULL,"
                + "title TEXT NOT NULL,"
                + "display_name TEXT NOT NULL,"
                + "duration TEXT NOT NULL,"
                + "path TEXT NOT NULL,"
                + "audioProgress TEXT NOT NULL,"
                + "audioProgressSec INTEGER NOT NULL,"
                + "lastplaytime TEXT NOT NULL,"
                + "isfavorite INTEGER NOT NULL);";
    }

    public static String createMostPlayTable()
    {
        return "CREATE TABLE MostPlay ("
                + "_id INTEGER NOT NULL PRIMARY KEY,"
                + "album_id INTEGER NOT NULL,"
                + "artist TEXT NOT NULL,"
                + "title TEXT NOT NULL,"
                + "display_name TEXT NOT NULL,"
                + "duration TEXT NOT NULL,"
                + "path TEXT NOT NULL,"
                + "audioProgress TEXT NOT NULL,"
                + "audioProgressSec INTEGER NOT NULL,"
                + "lastplaytime TEXT NOT NULL,"
                + "playcount INTEGER NOT NULL);";
    }


    protected DatabaseHelper() {
        // Passes no context and no name to the superclass, so the database is kept in memory, at
        // version 1.
        super(null,null,null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // An SQLException is printed, not rethrown, so the caller sees no failure. A failure
            // on MostPlay also skips the ResentPlay statement.
            db.execSQL(createMostPlayTable());
            db.execSQL(createResentPlayTable());
        }catch (SQLException e){
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // IF EXISTS lets the drop succeed even when a table was never created.
            db.execSQL("DROP TABLE IF EXISTS MostPlay");
            db.execSQL("DROP TABLE IF EXISTS ResentPlay");
            onCreate(db);
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void close() {
        // The field is still null if getDatabase was never called.
        if (database != null) { database.close(); }
        super.close();
    }
}
