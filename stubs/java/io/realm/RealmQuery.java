/*
 * Stand-in for the Realm database library (io.realm), written for this project because Realm's
 * native core does not run on a desktop JVM (Robolectric). Names follow the obfuscated calls in the
 * app (see Realm.java for the mapping). Not the real library.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A query on one model class. a(field, value) = equalTo, b(field, value[, Case]) = contains,
 * a() and b() = findAll. Field names are the model's declared field names.
 */
public class RealmQuery<E extends RealmObject> {
    private final RealmStore store;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<Condition>();

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    /** equalTo */
    public RealmQuery<E> a(String fieldName, String value) {
        conditions.add(new Condition(RealmStore.field(clazz, fieldName), value, false, Case.SENSITIVE));
        return this;
    }

    /** contains, case sensitive */
    public RealmQuery<E> b(String fieldName, String value) {
        return b(fieldName, value, Case.SENSITIVE);
    }

    /** contains */
    public RealmQuery<E> b(String fieldName, String value, Case casing) {
        conditions.add(new Condition(RealmStore.field(clazz, fieldName), value, true, casing));
        return this;
    }

    /** findAll */
    public RealmResults<E> a() {
        return b();
    }

    /** findAll */
    public RealmResults<E> b() {
        return new RealmResults<E>(store, clazz, new ArrayList<Condition>(conditions), null, Sort.ASCENDING);
    }

    static final class Condition {
        final java.lang.reflect.Field field;
        final String value;
        final boolean contains;
        final Case casing;

        Condition(java.lang.reflect.Field field, String value, boolean contains, Case casing) {
            this.field = field;
            this.value = value;
            this.contains = contains;
            this.casing = casing;
        }

        boolean matches(Object object) {
            String actual = RealmStore.get(field, object);
            if (!contains) {
                return value == null ? actual == null : value.equals(actual);
            }
            if (actual == null || value == null) {
                return false;
            }
            if (casing == Case.INSENSITIVE) {
                return actual.toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            }
            return actual.contains(value);
        }
    }
}
