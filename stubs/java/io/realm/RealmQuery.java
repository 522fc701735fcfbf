/*
 * Stand-in for the Realm database library (io.realm), written for this project because Realm's
 * native core does not run on a desktop JVM (Robolectric). It has the members of Realm's API that
 * the app calls, under their real names. Not the real library.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A query on one model class. Field names are the model's declared field names. */
public class RealmQuery<E extends RealmObject> {
    private final RealmStore store;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<Condition>();

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        conditions.add(new Condition(RealmStore.field(clazz, fieldName), value, false, Case.SENSITIVE));
        return this;
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        conditions.add(new Condition(RealmStore.field(clazz, fieldName), value, true, casing));
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(store, clazz, new ArrayList<Condition>(conditions), null, Sort.ASCENDING);
    }

    /** The first object that matches, or null when none does. */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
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
