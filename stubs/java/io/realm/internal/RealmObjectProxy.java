/*
 * Stand-in for the Realm database library (io.realm), written for this project because Realm's
 * native core does not run on a desktop JVM (Robolectric). Names follow the obfuscated calls in the
 * app (see Realm.java for the mapping). Not the real library.
 */
package io.realm.internal;

/** Marks a generated managed proxy; the stand-in makes none, so the models never see one. */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
