/*
 * Defines the SQLite schema of the "MusicSongs" database at version 5. A new file gets three
 * tables from onCreate: Playlists, SongsInPlaylist (whose rows point to a playlist through
 * idPlaylist), and MusicSongs. onUpgrade brings older files to the same Playlists shape. The
 * helper takes ApplicationPlayer.appContext itself, so callers build it with no arguments.
 */
package com.teltezo.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltezo.ApplicationPlayer;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, passing the stored and
     * new versions.
     */
    private static final int DATABASE_VERSION=5;
    public DatabaseHelper() {
        super(ApplicationPlayer.appContext, "MusicSongs", null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // PlaylistStore reads this table with SELECT * by index, so column order matters: id is 0,
        // name is 1 and songcount is 3.
        String query = "CREATE TABLE Playlists (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, position INTEGER DEFAULT 0,songcount INTEGER DEFAULT 0)";
        // idSong is an INTEGER primary key, so SQLite uses it as the row id. An insert that leaves
        // it out, as Playlist.addSong does, gets the next id.
        String query2 = "CREATE TABLE SongsInPlaylist (idSong INTEGER, idPlaylist INTEGER,music_id TEXT,music_title TEXT,music_image TEXT,music_thumbs TEXT, music_path TEXT,albums TEXT,music_size TEXT,music_view TEXT,music_downview TEXT,music_duration TEXT, singer_image TEXT, position INTEGER DEFAULT 0, PRIMARY KEY(idSong), FOREIGN KEY(idPlaylist) REFERENCES Playlists (id))";

        String query3 = "CREATE TABLE MusicSongs (id INTEGER PRIMARY KEY AUTOINCREMENT,music_id TEXT,music_title TEXT,music_image TEXT,music_thumbs TEXT, music_path TEXT,albums TEXT,music_size TEXT,music_view TEXT,music_downview TEXT,music_duration TEXT, singer_image TEXT)";
        db.execSQL(query);
        db.execSQL(query2);
        db.execSQL(query3);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database created at version 5 or later has songcount from onCreate, and adding it
        // again would make ALTER fail, so only older ones get it.
        if (oldVersion < 5) {
            addSongCountColumn(db);
        }
    }
    private void addSongCountColumn(SQLiteDatabase db) {
        // Existing rows take the default, so every old playlist starts with songcount 0.
        String query4 = "ALTER TABLE Playlists ADD songcount INTEGER DEFAULT 0";
        db.execSQL(query4);
    }
}
