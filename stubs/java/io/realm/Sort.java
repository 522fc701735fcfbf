/*
 * Stand-in for the Realm database library (io.realm), written for this project because Realm's
 * native core does not run on a desktop JVM (Robolectric). It has the members of Realm's API that
 * the app calls, under their real names. Not the real library.
 */
package io.realm;

/** Sort order for q.a(field, Sort). */
public enum Sort {
    ASCENDING,
    DESCENDING
}
