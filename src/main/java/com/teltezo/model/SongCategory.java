package com.teltezo.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.j;

/**
 * Realm model for a singer. Every field is a nullable string, including order and count, so
 * no numeric sorting or arithmetic applies without parsing.
 */
public class SongCategory extends RealmObject implements j {

    private String id;
    private String singer_name;
    private String singer_image;
    private String status;
    private String isNew;
    private String order;
    private String count;
    private String description;

    /**
     * Only Realm-generated proxy subclasses get their context injected. Plain instances stay
     * unmanaged.
     */
    public SongCategory() {
        // Binds a managed Realm proxy to its object context
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Returns the singer id. No setter for it exists in this class.
     */
    public String getCategoryId() {
        return d();
    }

    public String getName() {
        return e();
    }

    public String getIcon() {
        return f();
    }

    @Override
    public String d() {
        return id;
    }

    @Override
    public String e() {
        return singer_name;
    }

    @Override
    public void a(String singer_name) {
        this.singer_name = singer_name;
    }

    @Override
    public String f() {
        return singer_image;
    }

    @Override
    public void b(String singer_image) {
        this.singer_image = singer_image;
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
        return isNew;
    }

    @Override
    public void d(String isNew) {
        this.isNew = isNew;
    }

    @Override
    public String i() {
        return order;
    }

    @Override
    public void e(String order) {
        this.order = order;
    }

    @Override
    public String j() {
        return count;
    }

    @Override
    public void f(String count) {
        this.count = count;
    }

    @Override
    public String k() {
        return description;
    }

    @Override
    public void g(String description) {
        this.description = description;
    }

    public String getId() {
        return d();
    }

    public String getImage() {
        return f();
    }
}
