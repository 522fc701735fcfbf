/*
 * Holds one playlist row (id, name and stored song count) as PlaylistStore builds it, and adds
 * songs to that playlist. addSong opens its own DatabaseHelper and inserts one SongsInPlaylist row
 * tagged with this id, then closes the database. It leaves the object's songCount as it was;
 * PlaylistStore.updateSongCount recounts in the table.
 */
package com.teltezo.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.teltezo.model.SongDetail;

public class Playlist {
    private String name;
    private long id;
    /**
     * A snapshot of the stored count taken when the object is built; it does not follow later
     * inserts or deletes.
     */
    private long songCount;
    public long getId(){return id;}
    public long getSongCount(){return  songCount;}
    public String getName(){return name;}
    public Playlist (long id,String name,long songCount) {
        this.id = id;
        this.name = name;
        this.songCount=songCount;
    }
    public void addSong(SongDetail song) {
        // Each call makes a new helper and connection, and the finally block closes it whether or
        // not the insert succeeds.
        SQLiteDatabase db = (new DatabaseHelper()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("idPlaylist", id);
        values.put("music_id", song.getMusicId());
        values.put("music_title", song.getTitle());
        values.put("music_image", song.getImage());
        // The same image value is written to music_image, music_thumbs and singer_image.
        values.put("music_thumbs", song.getImage());
        values.put("music_path", song.getPath());
        values.put("albums", song.getAlbum());
        values.put("music_size", song.getSize());
        values.put("music_view", song.getView());
        values.put("music_downview", song.getDownView());
        values.put("music_duration", song.getDuration());
        values.put("singer_image", song.getImage());
        try {
            // If the insert throws, the catch ends the call quietly and no row is stored.
            db.insertOrThrow("SongsInPlaylist", null, values);
        }catch (Exception ex){
        }finally {
            db.close();
        }
    }
    @Override
    public String toString() {
        // A list that renders items through toString shows the playlist name.
        return getName();
    }
    /**
     * Equality depends on id alone, so two objects with different names but the same row count as
     * equal; the hash follows it.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Playlist))
            return false;
        return this.id == ((Playlist) object).id;
    }
    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, matching
        // Long.hashCode; for example, id 7 hashes to 7.
        return (int) (id ^ (id >>> 32));
    }
}
