/*
 * Holds one song as a Realm object whose seventeen fields are all nullable strings. The public
 * getters and setters carry the names callers use and forward to overriding accessors, such as q()
 * and q(String), each of which reads or writes one field. Several public names map to the same
 * field, so writing through one changes what the others return. The id is handled differently:
 * storeSongId is its only writer, and every id setter calls it.
 */
package com.teltezo.model;

import io.realm.RealmObject;
import io.realm.d;
import io.realm.internal.RealmObjectProxy;

/**
 * No field has a default. A new unmanaged instance therefore returns null from every getter except
 * getServerId, which turns null into an empty string.
 */
public class SongDetail extends RealmObject implements d {

    private String id;
    private String music_title;
    /**
     * Read through k_() and written through m(String), which getArtist and setArtist forward to.
     */
    private String artist;
    /**
     * Backs both getAlbum and getAlbumId; setAlbum writes it.
     */
    private String metadata_id;
    /**
     * Read by getGenre, getSinger, getSingerId and getCategory, and written by both setGenre and
     * setCategory. A value set as a genre is therefore returned as the singer id.
     */
    private String singer_id;
    /**
     * Returned by getYear and getProductionId; setYear writes it.
     */
    private String production_id;
    /**
     * Backs both getDuration and getType, so a value set through setDuration is also what getType
     * returns.
     */
    private String music_duration;
    /**
     * Shared by getImage, getThumbnail, getThumb and getImageName, and written by both setImage
     * and setAlbumArt.
     */
    private String music_image;
    private String music_size;
    /**
     * May stay null: getServerId maps null to an empty string, while t() returns it unchanged.
     */
    private String server_id;
    /**
     * Read by getUrl, getPath, getUrlPath and getFilePath, and written by both setUrl and setPath.
     */
    private String music_path;
    /**
     * Can be written through setDescription, but only v() reads it.
     */
    private String description;
    /**
     * Reached through getDate and setDate.
     */
    private String post_date;
    /**
     * Backs getViews and getView; setView writes it.
     */
    private String music_view;
    /**
     * Reached through getDownView and setDownView, with y() and y(String) underneath.
     */
    private String music_downview;
    /**
     * status and isNew have no public getter or setter here; only z() and A() and their String
     * overloads reach them.
     */
    private String status;
    private String isNew;

    public SongDetail() {
        // Binds a managed Realm proxy to its object context
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Returns the same value as getId, getMusicId and getFileName, since all four call k().
     */
    public String getSongId() {
        return k();
    }

    public void setSongId(String songId) {
        storeSongId(songId);
    }

    public String getTitle() {
        return l();
    }

    public void setTitle(String title) {
        l(title);
    }

    public String getArtist() {
        return k_();
    }

    public void setArtist(String artist) {
        m(artist);
    }

    public String getAlbum() {
        return n();
    }

    public void setAlbum(String album) {
        n(album);
    }

    public String getGenre() {
        return o();
    }

    public void setGenre(String genre) {
        o(genre);
    }

    public String getYear() {
        return p();
    }

    public void setYear(String year) {
        p(year);
    }

    /**
     * Reads the duration field through q().
     */
    public String getDuration() {
        return q();
    }

    public void setDuration(String duration) {
        q(duration);
    }

    public String getSize() {
        return s();
    }

    public void setSize(String size) {
        s(size);
    }

    public String getUrl() {
        return u();
    }

    public void setUrl(String url) {
        u(url);
    }

    public String getDate() {
        return w();
    }

    public void setDate(String date) {
        w(date);
    }

    @Override
    public String k() {
        return id;
    }

    /**
     * This is the only way to assign the id, from setSongId, setId, setMusicId and directly.
     */
    public void storeSongId(String id) {
        this.id = id;
    }

    @Override
    public String l() {
        return music_title;
    }

    @Override
    public void l(String music_title) {
        this.music_title = music_title;
    }

    @Override
    public String k_() {
        return artist;
    }

    @Override
    public void m(String artist) {
        this.artist = artist;
    }

    @Override
    public String n() {
        return metadata_id;
    }

    @Override
    public void n(String metadata_id) {
        this.metadata_id = metadata_id;
    }

    @Override
    public String o() {
        return singer_id;
    }

    @Override
    public void o(String singer_id) {
        this.singer_id = singer_id;
    }

    @Override
    public String p() {
        return production_id;
    }

    @Override
    public void p(String production_id) {
        this.production_id = production_id;
    }

    @Override
    public String q() {
        return music_duration;
    }

    @Override
    public void q(String music_duration) {
        this.music_duration = music_duration;
    }

    @Override
    public String r() {
        return music_image;
    }

    @Override
    public void r(String music_image) {
        this.music_image = music_image;
    }

    @Override
    public String s() {
        return music_size;
    }

    @Override
    public void s(String music_size) {
        this.music_size = music_size;
    }

    @Override
    public String t() {
        return server_id;
    }

    @Override
    public void t(String server_id) {
        this.server_id = server_id;
    }

    @Override
    public String u() {
        return music_path;
    }

    @Override
    public void u(String music_path) {
        this.music_path = music_path;
    }

    @Override
    public String v() {
        return description;
    }

    @Override
    public void v(String description) {
        this.description = description;
    }

    @Override
    public String w() {
        return post_date;
    }

    @Override
    public void w(String post_date) {
        this.post_date = post_date;
    }

    @Override
    public String x() {
        return music_view;
    }

    @Override
    public void x(String music_view) {
        this.music_view = music_view;
    }

    @Override
    public String y() {
        return music_downview;
    }

    @Override
    public void y(String music_downview) {
        this.music_downview = music_downview;
    }

    @Override
    public String z() {
        return status;
    }

    @Override
    public void z(String status) {
        this.status = status;
    }

    @Override
    public String A() {
        return isNew;
    }

    @Override
    public void A(String isNew) {
        this.isNew = isNew;
    }

    public String getId() {
        return k();
    }

    public void setId(String id) {
        storeSongId(id);
    }

    public String getMusicId() {
        return k();
    }

    public void setMusicId(String musicId) {
        storeSongId(musicId);
    }

    /**
     * The saved file is named after the song id.
     */
    public String getFileName() {
        return k();
    }

    /**
     * The audio path: relative to the remote music folder for catalogue songs, a full URL for
     * radio stations and a local file path for downloaded songs.
     */
    public String getPath() {
        return u();
    }

    public void setPath(String path) {
        u(path);
    }

    public String getUrlPath() {
        return u();
    }

    public String getFilePath() {
        return u();
    }

    /**
     * The image file name, found under the same name in the full-size and thumbs folders.
     */
    public String getImage() {
        return r();
    }

    public void setImage(String image) {
        r(image);
    }

    public void setAlbumArt(String image) {
        r(image);
    }

    public String getThumbnail() {
        return r();
    }

    public String getThumb() {
        return r();
    }

    public String getImageName() {
        return r();
    }

    /**
     * Empty for songs that the server did not send (local files, radio stations).
     */
    public String getServerId() {
        return t() == null ? "" : t();
    }

    public void setServerId(String serverId) {
        t(serverId);
    }

    public String getAlbumId() {
        return n();
    }

    public String getSinger() {
        return o();
    }

    public String getSingerId() {
        return o();
    }

    public String getCategory() {
        return o();
    }

    public void setCategory(String category) {
        o(category);
    }

    public String getProductionId() {
        return p();
    }

    public String getViews() {
        return x();
    }

    public String getView() {
        return x();
    }

    public void setView(String view) {
        x(view);
    }

    public String getDownView() {
        return y();
    }

    public void setDownView(String downView) {
        y(downView);
    }

    /**
     * Radio stations carry the type "-1" in the duration field.
     */
    public String getType() {
        return q();
    }

    public void setDescription(String description) {
        v(description);
    }
}
