package com.teltezo.model;

import io.realm.RealmObject;
import io.realm.b;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model for a song list entry. All fields are nullable strings. The public getters read
 * through the interface accessors rather than the fields.
 */
public class SongItem extends RealmObject implements b {

    private String songId;
    private String songName;
    private String singerName;
    private String lyricText;
    private String categoryName;
    private String artistName;
    private String imageUrl;
    private String duration;
    private String path;

    /**
     * A plain new SongItem is unmanaged and skips this. Only a Realm-generated proxy subclass gets
     * its object context injected.
     */
    public SongItem() {
        // Binds a managed Realm proxy to its object context
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Returns songId. No setter for songId exists in this class.
     */
    public String getId() {
        return d();
    }

    public String getTitleText() {
        return e();
    }

    public String getSubTitleText() {
        return f();
    }

    @Override
    public String d() {
        return songId;
    }


    @Override
    public String e() {
        return songName;
    }

    @Override
    public void a(String songName) {
        this.songName = songName;
    }

    @Override
    public String f() {
        return singerName;
    }

    @Override
    public void b(String singerName) {
        this.singerName = singerName;
    }

    @Override
    public String g() {
        return lyricText;
    }

    @Override
    public void c(String lyricText) {
        this.lyricText = lyricText;
    }

    @Override
    public String h() {
        return categoryName;
    }

    @Override
    public void d(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public String i() {
        return artistName;
    }

    @Override
    public void e(String artistName) {
        this.artistName = artistName;
    }

    @Override
    public String j() {
        return imageUrl;
    }

    @Override
    public void f(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String k() {
        return duration;
    }

    /**
     * The value passed here is stored in the duration field.
     */
    @Override
    public void g(String publishedAt) {
        this.duration = publishedAt;
    }

    @Override
    public String l() {
        return path;
    }

    @Override
    public void h(String path) {
        this.path = path;
    }
}
