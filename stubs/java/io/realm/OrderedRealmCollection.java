/*
 * Stand-in for the Realm database library (io.realm), written for this project because Realm's
 * native core does not run on a desktop JVM (Robolectric). It has the members of Realm's API that
 * the app calls, under their real names. Not the real library.
 */
package io.realm;

import java.util.List;

/** A live, ordered result list, as the adapters take it. RealmResults implements it. */
public interface OrderedRealmCollection<E> extends List<E> {
}
