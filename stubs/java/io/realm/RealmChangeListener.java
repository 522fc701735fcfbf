/*
 * Stand-in for the Realm database library (io.realm), written for this project because Realm's
 * native core does not run on a desktop JVM (Robolectric). It has the members of Realm's API that
 * the app calls, under their real names. Not the real library.
 */
package io.realm;

/** Change listener: onChange(results) is called with the live results after each commit. */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
