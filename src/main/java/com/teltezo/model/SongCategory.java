package com.teltezo.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.j;

/**
 * Realm model for a song category. Every field is a nullable string, including order and count, so
 * no numeric sorting or arithmetic applies without parsing.
 */
public class SongCategory extends RealmObject implements j {

    private String categoryId;
    private String name;
    private String icon;
    private String color;
    private String parent;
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
     * Returns categoryId. No setter for it exists in this class.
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
        return categoryId;
    }

    @Override
    public String e() {
        return name;
    }

    @Override
    public void a(String name) {
        this.name = name;
    }

    @Override
    public String f() {
        return icon;
    }

    @Override
    public void b(String icon) {
        this.icon = icon;
    }

    @Override
    public String g() {
        return color;
    }

    @Override
    public void c(String color) {
        this.color = color;
    }

    @Override
    public String h() {
        return parent;
    }

    @Override
    public void d(String parent) {
        this.parent = parent;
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
}
