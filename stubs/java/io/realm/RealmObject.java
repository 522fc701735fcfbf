/*
 * Stand-in for the Realm database library (io.realm), written for this project because Realm's
 * native core does not run on a desktop JVM (Robolectric). Names follow the obfuscated calls in the
 * app (see Realm.java for the mapping). Not the real library.
 */
package io.realm;

/** Base class of the stored models. C() is deleteFromRealm. */
public abstract class RealmObject {
    /** The store that holds this object, or null while unmanaged; never saved to the file. */
    transient RealmStore store;

    /** deleteFromRealm: removes this object inside the running write transaction. */
    public final void C() {
        if (store == null) {
            throw new IllegalStateException("This object is not managed by a Realm");
        }
        store.delete(this);
    }
}
