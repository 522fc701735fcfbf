/*
 * Stand-in for the Realm database library (io.realm), written for this project because Realm's
 * native core does not run on a desktop JVM (Robolectric). Names follow the obfuscated calls in the
 * app (see Realm.java for the mapping). Not the real library.
 */
package io.realm;

/** An ordered live result list that can be sorted: a(field, Sort) returns a sorted RealmResults. */
public interface q<E> extends ac<E> {
    RealmResults<E> a(String fieldName, Sort sortOrder);
}
