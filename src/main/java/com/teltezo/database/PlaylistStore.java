/*
 * Reads and writes the playlist and stored-song tables through one lazily made DatabaseHelper, and
 * keeps the latest query results in list fields. Each getter reruns its load query and replaces
 * the matching list before returning it. A list a caller already holds is therefore left untouched
 * by later loads. Each query or write opens a database from the helper and closes it when done. Of
 * the writes, only createPlaylist also touches a cached list. updateSongCount counts rows through
 * loadPlaylistSongs, so it also replaces playlistSongs.
 */
package com.teltezo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltezo.model.SongCategory;
import com.teltezo.model.SongDetail;
import com.teltezo.model.SongItem;
import com.teltezo.utility.AppUtils;

import java.util.ArrayList;

public class PlaylistStore {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built store to
     * every thread.
     */
    private static volatile PlaylistStore instance = null;
    private DatabaseHelper helper;
    private Context context;
    private ArrayList<Playlist> playlists, playlistsByPosition;
    private ArrayList<SongDetail> playlistSongs,musicSongs;
    /**
     * The store keeps the context from the first call; contexts passed on later calls are ignored.
     */
    public static PlaylistStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PlaylistStore.class) {
                if (instance == null)
                    instance = new PlaylistStore(context);
            }
        }
        return instance;
    }
    public PlaylistStore(Context context) {
        this.context=context;
    }
    /**
     * The helper is built on the first database use and then reused.
     */
    private void ensureHelper() {
        if (helper == null)
            helper = new DatabaseHelper();
    }
    public ArrayList<SongDetail> getMusicSongs() {
        // With no argument, songs come in descending music_id order.
        loadMusicSongs(Boolean.TRUE);
        return musicSongs;
    }
    public ArrayList<SongDetail> getMusicSongs(Boolean order) {
        loadMusicSongs(order);
        return musicSongs;
    }
    public ArrayList<Playlist> getPlaylists(Boolean order) {
        loadPlaylists(order);
        return playlists;
    }
    public ArrayList<SongDetail> getPlaylistSongs(String id) {
        loadPlaylistSongs(id);
        return playlistSongs;
    }

    /**
     * Returns true only when the query ran and found no MusicSongs row with this music_id. If
     * anything throws, it returns false, the same as when the song is found.
     */
    public boolean isNotInMusic(SongDetail song){
        boolean notFound=false;
        try{
            ensureHelper();
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor myCr = db.query("MusicSongs", new String[]{"music_id"},
                    "music_id = ?", new String[]{song.getMusicId()},null, null, null);
            if(myCr.getCount()>0){
                notFound=false;
            }else{
                notFound=true;
            }
            myCr.close();
            db.close();
        }catch(Exception ex){
        }
        return notFound;
    }

    /**
     * The ORDER BY sorts music_id as text because the column is TEXT, so "9" comes before "10" in
     * descending order.
     */
    public void loadPlaylistSongs( String id) {
        playlistSongs = new ArrayList<SongDetail>();
        ensureHelper();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT idSong,music_id, music_title, music_image, music_thumbs, music_path,albums,music_size,music_view,music_downview,music_duration,singer_image" +
                " FROM SongsInPlaylist WHERE idPlaylist=? ORDER BY music_id Desc", new String[]{id});
        while (cursor.moveToNext()) {
            SongDetail song = new SongDetail();
            // Indexes follow the SELECT list, where 0 is idSong, so music_id is at 1 and title at
            // 2.
            song.setMusicId(cursor.getString(1));
            // A playlist holds the server's songs, so they stream from the server's path.
            song.setServerId(cursor.getString(1));
            song.setTitle(cursor.getString(2));
            song.setImage(cursor.getString(3));
            song.setPath(cursor.getString(5));
            song.setAlbum(cursor.getString(6));
            // The albums column fills both album and category.
            song.setCategory(cursor.getString(6));
            song.setSize(cursor.getString(7));
            song.setView(cursor.getString(8));
            song.setDuration(cursor.getString(10));
            // Column 9 is music_downview and column 10 is music_duration, as listed in the SELECT.
            song.setDownView(cursor.getString(9));
            playlistSongs.add(song);
        }
        cursor.close();
        db.close();
    }

    /**
     * true sorts Desc and false sorts Asc; a null Boolean throws on unboxing in the if.
     */
    public void loadMusicSongs(Boolean order) {
        musicSongs = new ArrayList<SongDetail>();
        ensureHelper();
        SQLiteDatabase db = helper.getReadableDatabase();
        String query="Asc";
        if(order)query="Desc";
        Cursor cursor = db.rawQuery("SELECT music_id, music_title, music_image, music_thumbs, music_path,albums,music_size,music_view,music_downview,music_duration,singer_image" +
                " FROM MusicSongs order by music_id "+query+" ", null);
        while (cursor.moveToNext()) {
            SongDetail song = new SongDetail();
            // This SELECT has no idSong, so indexes start at 0 with music_id, one lower than in
            // loadPlaylistSongs.
            song.setMusicId(cursor.getString(0));
            song.setTitle(cursor.getString(1));
            song.setImage(cursor.getString(2));
            song.setPath(cursor.getString(4));
            song.setAlbum(cursor.getString(5));
            song.setCategory(cursor.getString(5));
            song.setSize(cursor.getString(6));
            // View is set to an empty string, and down view is not set.
            song.setView("");
            song.setDuration(cursor.getString(9));
            musicSongs.add(song);
        }
        cursor.close();
        db.close();
    }

    /**
     * Ids rise with AUTOINCREMENT, so Desc lists the newest playlist first.
     */
    private void loadPlaylists(Boolean order) {
        playlists = new ArrayList<Playlist>();
        ensureHelper();
        SQLiteDatabase db = helper.getReadableDatabase();
        String query="Asc";
        if(order)query="Desc";
        Cursor cursor = db.rawQuery("SELECT * FROM Playlists ORDER BY id "+query+" ", null);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            // Index 3 is songcount, following the CREATE TABLE order id, name, position,
            // songcount.
            long songcount = cursor.getLong(3);
            String name = cursor.getString(1);
            Playlist playlist = new Playlist(id, name,songcount);
            playlists.add(playlist);
        }
        cursor.close();
        db.close();
    }
    /**
     * position defaults to 0 and nothing shown sets it, so ties are common, and SQL gives no order
     * among tied rows.
     */
    public ArrayList<Playlist> getPlaylistsByPosition() {
        playlistsByPosition = new ArrayList<Playlist>();
        ensureHelper();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Playlists ORDER BY position", null);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            long songcount = cursor.getLong(3);
            String name = cursor.getString(1);
            Playlist playlist = new Playlist(id, name,songcount);
            playlistsByPosition.add(playlist);
        }
        cursor.close();
        db.close();
        return playlistsByPosition;
    }
    public Playlist createPlaylist(String name) {
        long id = -1;
        Playlist playlist = null;
        // createPlaylist can run before any load, so the list is made here to receive the new
        // entry.
        if(playlists==null)playlists=new ArrayList<>();
        ensureHelper();
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("songcount", 0);
        try {
            // insertOrThrow returns the new row id. On failure, id stays -1, the method returns
            // null and the cache is unchanged.
            id = db.insertOrThrow("Playlists", null, values);
        }catch (Exception ex){
        }finally {
            db.close();
        }

        if (id != -1) {
            playlist = new Playlist(id, name,0);
            playlists.add(playlist);
        }
        return playlist;
    }
    public void renamePlaylist(Playlist playlist, String name) {
        ensureHelper();
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        try {
            // Only the database row changes; the Playlist object keeps its old name until
            // playlists are loaded again.
            db.update("Playlists", values, "id=" + playlist.getId(), null);
        }catch (Exception ex){
        }finally {
            db.close();
        }
        //finally close db
    }
    public void updateSongCount(Playlist playlist) {
        // Counts by loading every row of the playlist. For example, playlist 3 with four
        // SongsInPlaylist rows writes "4".
        int songcount=getPlaylistSongs(String.valueOf(playlist.getId())).size();
        ensureHelper();
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The count is passed as text, and the column's INTEGER affinity makes SQLite store "4" as
        // the integer 4.
        values.put("songcount",String.valueOf(songcount));
        try {
            db.update("Playlists", values, "id=" + playlist.getId(), null);

        }catch (Exception ex){

        }finally {
            db.close();
        }
        //finally close db
    }
    public void deletePlaylist(Playlist playlist) {
        ensureHelper();
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Song rows go first and then the playlist row, so no SongsInPlaylist rows are left
            // pointing at the removed id.
            db.delete("SongsInPlaylist", "idPlaylist=" + playlist.getId(), null);
            db.delete("Playlists", "id=" + playlist.getId(), null);
        }catch (Exception ex){
        }finally {
            db.close();
        }
        //finally close db
    }
    public void deleteSongFromPlaylist(SongDetail song, String playlistId) {
        ensureHelper();
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Matches on music_id within this playlist, so other playlists keep the song.
            db.delete("SongsInPlaylist", "music_id=? AND idPlaylist=?", new String[]{song.getMusicId(), playlistId});
        }catch (Exception ex){
        }finally {
            db.close();
        }
    }
    public void deleteMusicSong(SongDetail song) {
        try{
            ensureHelper();
            SQLiteDatabase db = helper.getWritableDatabase();
            // The row is deleted before the file; if the delete throws, AppUtils.deleteFile is
            // skipped.
            db.delete("MusicSongs", "music_id=?", new String[]{song.getMusicId()});
            db.close();
            AppUtils.deleteFile(song);
        }catch (Exception ex){
        }
    }
    public void addMusicSong(SongDetail song,String stringFilePath) {
        ensureHelper();
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();

        // Album and singer records are looked up by the song's album and category values to get
        // display names.
        SongItem songItem= BackupStore.newInstance(context).findAlbum(song.getAlbum());
        SongCategory songCategory=BackupStore.newInstance(context).findSinger(song.getCategory());

        // A missing or nameless category adds nothing; otherwise the title gets a suffix, e.g.
        // "Song" with category "Pop" becomes "Song - Pop".
        String strCategory=songCategory==null||songCategory.getName()==null?"":" - "+songCategory.getName();

        values.put("music_id", song.getMusicId());
        values.put("music_title", song.getTitle()+strCategory);
        values.put("music_image", song.getImage());
        values.put("music_thumbs", song.getImage());
        // The stored path is the argument, not song.getPath().
        values.put("music_path", stringFilePath);
        // An album name that is not found is stored as an empty string.
        values.put("albums", songItem==null?"":songItem.getName());
        values.put("music_size", song.getSize());
        values.put("music_duration", song.getDuration());
        values.put("music_view", "");
        values.put("music_downview", "");
        values.put("singer_image", "");
        try {
            // No constraint makes music_id unique in MusicSongs, so the same song can be stored
            // twice; isNotInMusic is the lookup that tells whether a row already exists.
            db.insertOrThrow("MusicSongs", null, values);
        }catch (Exception ex){
        }finally {
            db.close();
        }
    }
}
