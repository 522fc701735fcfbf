/*
 * Stand-in for the Realm database library (io.realm), written for this project because Realm's
 * native core does not run on a desktop JVM (Robolectric). Names follow the obfuscated calls in the
 * app (see Realm.java for the mapping). Not the real library.
 */
package io.realm;

import java.util.List;

/** A live result list: a(int) is get(int). RealmResults implements it. */
public interface ac<E> extends List<E> {
    E a(int index);
}
