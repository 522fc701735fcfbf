/*
 * Stand-in for the Realm database library (io.realm), written for this project because Realm's
 * native core does not run on a desktop JVM (Robolectric). It has the members of Realm's API that
 * the app calls, under their real names. Not the real library.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The live result list of a query. Its rows are read again after each commit, on the main thread,
 * just before its change listeners are told; as in Realm, the store holds it only weakly, so a
 * list that nobody keeps stops being told.
 */
public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final RealmStore store;
    private final Class<?> clazz;
    private final List<RealmQuery.Condition> conditions;
    private final java.lang.reflect.Field sortField;
    private final Sort sortOrder;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<RealmChangeListener<RealmResults<E>>>();
    private volatile List<E> rows;

    RealmResults(RealmStore store, Class<?> clazz, List<RealmQuery.Condition> conditions,
                 java.lang.reflect.Field sortField, Sort sortOrder) {
        this.store = store;
        this.clazz = clazz;
        this.conditions = conditions;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        reload();
        store.track(this);
    }

    @SuppressWarnings("unchecked")
    void reload() {
        List<E> found = new ArrayList<E>();
        for (Object object : store.rows(clazz)) {
            boolean keep = true;
            for (RealmQuery.Condition condition : conditions) {
                if (!condition.matches(object)) {
                    keep = false;
                    break;
                }
            }
            if (keep) {
                found.add((E) object);
            }
        }
        if (sortField != null) {
            Collections.sort(found, new Comparator<E>() {
                @Override
                public int compare(E left, E right) {
                    String l = RealmStore.get(sortField, left);
                    String r = RealmStore.get(sortField, right);
                    int order = l == null ? (r == null ? 0 : -1) : (r == null ? 1 : l.compareTo(r));
                    return sortOrder == Sort.DESCENDING ? -order : order;
                }
            });
        }
        rows = found;
    }

    /** Reads the rows again and tells the listeners. */
    void changed() {
        reload();
        for (RealmChangeListener<RealmResults<E>> listener : listeners) {
            listener.onChange(this);
        }
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** A new live list of the same query sorted by the field. */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<E>(store, clazz, conditions, RealmStore.field(clazz, fieldName), sortOrder);
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        listeners.add(listener);
    }
}
