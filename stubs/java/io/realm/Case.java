/*
 * Stand-in for the Realm database library (io.realm), written for this project because Realm's
 * native core does not run on a desktop JVM (Robolectric). Names follow the obfuscated calls in the
 * app (see Realm.java for the mapping). Not the real library.
 */
package io.realm;

/** String matching mode for RealmQuery.b(field, value, Case) (contains). */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
