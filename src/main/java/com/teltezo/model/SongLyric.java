package com.teltezo.model;

import io.realm.RealmObject;
import io.realm.f;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model for a production, with all fields as nullable strings. Only id, title, text and
 * image have public getters. The other fields are reachable only through the interface accessors.
 */
public class SongLyric extends RealmObject implements f {

    private String id;
    private String production_name;
    private String text;
    private String production_image;
    private String status;
    private String version;
    private String updated;

    /**
     * This injects the object context only when the instance is a Realm-generated proxy.
     */
    public SongLyric() {
        // Binds a managed Realm proxy to its object context
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Returns the production id. No setter for it exists here, so it stays at whatever Realm or the
     * default provides.
     */
    public String getLyricId() {
        return d();
    }

    public String getTitle() {
        return e();
    }

    public String getText() {
        return f();
    }

    @Override
    public String d() {
        return id;
    }

    @Override
    public String e() {
        return production_name;
    }

    @Override
    public void a(String production_name) {
        this.production_name = production_name;
    }

    @Override
    public String f() {
        return text;
    }

    @Override
    public void b(String text) {
        this.text = text;
    }

    @Override
    public String g() {
        return production_image;
    }

    @Override
    public void c(String production_image) {
        this.production_image = production_image;
    }

    @Override
    public String h() {
        return status;
    }

    @Override
    public void d(String status) {
        this.status = status;
    }

    @Override
    public String i() {
        return version;
    }

    @Override
    public void e(String version) {
        this.version = version;
    }

    @Override
    public String j() {
        return updated;
    }

    @Override
    public void f(String updated) {
        this.updated = updated;
    }

    public String getId() {
        return d();
    }

    public String getImage() {
        return g();
    }
}
