package com.teltezo.model;

import io.realm.RealmObject;
import io.realm.d;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model holding the full details of a song as nullable strings. The public getters and
 * setters wrap the interface accessors, and some fields are reachable only through those
 * accessors.
 */
public class SongDetail extends RealmObject implements d {

    private String songId;
    private String title;
    private String artist;
    private String album;
    private String genre;
    private String year;
    private String duration;
    private String bitrate;
    private String size;
    private String filePath;
    private String url;
    private String lyrics;
    private String date;
    private String count;
    private String rating;
    private String status;
    private String notes;

    /**
     * Only a Realm-generated proxy subclass gets its context injected here. Plain instances stay
     * unmanaged.
     */
    public SongDetail() {
        // Binds a managed Realm proxy to its object context
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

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

    /**
     * The artist value is read through k_(), not a single-letter accessor.
     */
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
     * Reads the duration field through q(). The matching setter below stores elsewhere.
     */
    public String getDuration() {
        return q();
    }

    // Writes to the bitrate field, not the duration field
    public void setDuration(String duration) {
        r(duration);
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
        return songId;
    }

    /**
     * This is the only way to assign songId, both from setSongId and directly.
     */
    public void storeSongId(String songId) {
        this.songId = songId;
    }

    @Override
    public String l() {
        return title;
    }

    @Override
    public void l(String title) {
        this.title = title;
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
        return album;
    }

    @Override
    public void n(String album) {
        this.album = album;
    }

    @Override
    public String o() {
        return genre;
    }

    @Override
    public void o(String genre) {
        this.genre = genre;
    }

    @Override
    public String p() {
        return year;
    }

    @Override
    public void p(String year) {
        this.year = year;
    }

    @Override
    public String q() {
        return duration;
    }

    @Override
    public void q(String duration) {
        this.duration = duration;
    }

    @Override
    public String r() {
        return bitrate;
    }

    @Override
    public void r(String bitrate) {
        this.bitrate = bitrate;
    }

    @Override
    public String s() {
        return size;
    }

    @Override
    public void s(String size) {
        this.size = size;
    }

    @Override
    public String t() {
        return filePath;
    }

    @Override
    public void t(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String u() {
        return url;
    }

    @Override
    public void u(String url) {
        this.url = url;
    }

    @Override
    public String v() {
        return lyrics;
    }

    @Override
    public void v(String lyrics) {
        this.lyrics = lyrics;
    }

    @Override
    public String w() {
        return date;
    }

    @Override
    public void w(String date) {
        this.date = date;
    }

    @Override
    public String x() {
        return count;
    }

    @Override
    public void x(String count) {
        this.count = count;
    }

    @Override
    public String y() {
        return rating;
    }

    @Override
    public void y(String rating) {
        this.rating = rating;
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
        return notes;
    }

    @Override
    public void A(String notes) {
        this.notes = notes;
    }
}
