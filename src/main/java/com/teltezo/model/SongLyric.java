package com.teltezo.model;

import io.realm.RealmObject;
import io.realm.f;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model for lyrics, with all fields as nullable strings. Only id, title and text have public
 * getters. The other fields are reachable only through the interface accessors.
 */
public class SongLyric extends RealmObject implements f {

    private String lyricId;
    private String title;
    private String text;
    private String author;
    private String language;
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
     * Returns lyricId. No setter for lyricId exists here, so it stays at whatever Realm or the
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
        return lyricId;
    }

    @Override
    public String e() {
        return title;
    }

    @Override
    public void a(String title) {
        this.title = title;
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
        return author;
    }

    @Override
    public void c(String author) {
        this.author = author;
    }

    @Override
    public String h() {
        return language;
    }

    @Override
    public void d(String language) {
        this.language = language;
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
}
