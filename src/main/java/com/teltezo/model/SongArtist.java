package com.teltezo.model;

import io.realm.RealmObject;
import io.realm.h;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model for a radio station, with all fields as nullable strings. Public getters exist only
 * for id, name, photo, born, url and image.
 */
public class SongArtist extends RealmObject implements h {

    private String id;
    private String name;
    private String photo;
    private String bio;
    private String status;
    private String born;
    private String genre;
    private String url;
    private String image;

    /**
     * Only Realm-generated proxy subclasses get their object context injected here.
     */
    public SongArtist() {
        // Binds a managed Realm proxy to its object context
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Returns the station id. The class defines no setter for it.
     */
    public String getArtistId() {
        return e();
    }

    public String getName() {
        return f();
    }

    public String getPhoto() {
        return g();
    }

    /**
     * Returns the born field, which is also written through e(String).
     */
    public String getBorn() {
        return j();
    }

    @Override
    public String e() {
        return id;
    }

    @Override
    public String f() {
        return name;
    }

    @Override
    public void a(String name) {
        this.name = name;
    }

    @Override
    public String g() {
        return photo;
    }

    @Override
    public void b(String photo) {
        this.photo = photo;
    }

    @Override
    public String h() {
        return bio;
    }

    @Override
    public void c(String bio) {
        this.bio = bio;
    }

    @Override
    public String i() {
        return status;
    }

    @Override
    public void d(String status) {
        this.status = status;
    }

    @Override
    public String j() {
        return born;
    }

    @Override
    public void e(String born) {
        this.born = born;
    }

    @Override
    public String k() {
        return genre;
    }

    @Override
    public void f(String genre) {
        this.genre = genre;
    }

    @Override
    public String l() {
        return url;
    }

    @Override
    public void g(String url) {
        this.url = url;
    }

    /**
     * The image field is read through m_(), separate from photo.
     */
    @Override
    public String m_() {
        return image;
    }

    @Override
    public void h(String image) {
        this.image = image;
    }

    public String getId() {
        return e();
    }

    /**
     * The station's stream URL.
     */
    public String getUrl() {
        return l();
    }

    public String getImage() {
        return m_();
    }
}
