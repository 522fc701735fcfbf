/*
 * Stand-in for the Realm database library (io.realm), written for this project because Realm's
 * native core does not run on a desktop JVM (Robolectric). It has the members of Realm's API that
 * the app calls, under their real names. Not the real library.
 */
package io.realm;

/** Base class of the stored models. */
public abstract class RealmObject {
    /** The store that holds this object, or null while unmanaged; never saved to the file. */
    transient RealmStore store;

    /** Removes this object inside the running write transaction. */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("This object is not managed by a Realm");
        }
        store.delete(this);
    }
}
