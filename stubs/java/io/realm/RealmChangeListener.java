/*
 * Stand-in for the Realm database library (io.realm), written for this project because Realm's
 * native core does not run on a desktop JVM (Robolectric). Names follow the obfuscated calls in the
 * app (see Realm.java for the mapping). Not the real library.
 */
package io.realm;

/** The change listener under its plain name; a(T) forwards to onChange(T). */
public interface RealmChangeListener<T> extends v<T> {
    void onChange(T t);

    @Override
    default void a(T t) {
        onChange(t);
    }
}
