package com.teltezo.model;

import io.realm.RealmObject;
import io.realm.b;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model for an album. All fields are nullable strings. The public getters read
 * through the interface accessors rather than the fields.
 */
public class SongItem extends RealmObject implements b {

    private String id;
    private String title_album;
    private String singerName;
    private String status;
    private String production_id;
    private String isNew;
    private String image_album;
    private String post_date;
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
     * Returns the album id. No setter for it exists in this class.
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
        return id;
    }


    @Override
    public String e() {
        return title_album;
    }

    @Override
    public void a(String title_album) {
        this.title_album = title_album;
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
        return status;
    }

    @Override
    public void c(String status) {
        this.status = status;
    }

    @Override
    public String h() {
        return production_id;
    }

    @Override
    public void d(String production_id) {
        this.production_id = production_id;
    }

    @Override
    public String i() {
        return isNew;
    }

    @Override
    public void e(String isNew) {
        this.isNew = isNew;
    }

    @Override
    public String j() {
        return image_album;
    }

    @Override
    public void f(String image_album) {
        this.image_album = image_album;
    }

    @Override
    public String k() {
        return post_date;
    }

    /**
     * The publish date, which the album lists are sorted by.
     */
    @Override
    public void g(String post_date) {
        this.post_date = post_date;
    }

    @Override
    public String l() {
        return path;
    }

    @Override
    public void h(String path) {
        this.path = path;
    }

    public String getTitle() {
        return e();
    }

    public String getName() {
        return e();
    }

    public String getImage() {
        return j();
    }
}
