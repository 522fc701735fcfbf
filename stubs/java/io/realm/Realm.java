/*
 * Stand-in for the Realm database library (io.realm), written for this project because Realm's
 * native core does not run on a desktop JVM (Robolectric). Names follow the obfuscated calls in the
 * app (see Realm.java for the mapping). Not the real library.
 */
package io.realm;

import android.content.Context;

import java.io.File;

/**
 * The database handle. Data lives in memory per Realm file and is written to that file as JSON
 * text after each commit (see RealmStore); the file is read back by the first getInstance of a
 * run, or again when the file changed on disk. The 64-byte key of the configuration is accepted
 * but the file is NOT encrypted.
 *
 * Obfuscated names, decided by their call sites:
 * a(Class) = where, a(Class, String) = createOrUpdateAllFromJson, a(Transaction) and
 * b(Transaction) = executeTransaction (both block, as the callers' comments say).
 * As in Realm, each getInstance counts as open until close(), and a closed instance refuses use.
 */
public class Realm {
    static File directory;

    final RealmStore store;
    private boolean closed;

    private Realm(RealmStore store) {
        this.store = store;
    }

    /** Sets the folder that holds Realm files: the app's files folder. */
    public static synchronized void init(Context context) {
        directory = context.getFilesDir();
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        RealmStore store = RealmStore.open(configuration.getFile());
        store.openInstances.incrementAndGet();
        return new Realm(store);
    }

    /** The instances of this file opened by getInstance and not yet closed, on all threads. */
    public static int getGlobalInstanceCount(RealmConfiguration configuration) {
        return RealmStore.open(configuration.getFile()).openInstances.get();
    }

    public synchronized void close() {
        if (!closed) {
            closed = true;
            store.openInstances.decrementAndGet();
        }
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    /** where */
    public <E extends RealmObject> RealmQuery<E> a(Class<E> clazz) {
        if (isClosed()) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
        return new RealmQuery<E>(store, clazz);
    }

    /** createOrUpdateAllFromJson: adds or replaces, by primary key "id", each object of a JSON array. */
    public <E extends RealmObject> void a(Class<E> clazz, String json) {
        store.createOrUpdateAllFromJson(clazz, json);
    }

    /** executeTransaction */
    public void a(Transaction transaction) {
        store.beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            store.cancelTransaction();
            throw e;
        } catch (Error e) {
            store.cancelTransaction();
            throw e;
        }
        store.commitTransaction();
    }

    /** executeTransaction (second obfuscated name of the same call) */
    public void b(Transaction transaction) {
        a(transaction);
    }

    /**
     * Runs the transaction on a background thread, then posts onSuccess or onError to the main
     * thread (through the main Looper); as in Realm, neither runs once this instance is closed.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        RealmStore.runInBackground(new Runnable() {
            @Override
            public void run() {
                Throwable failure = null;
                try {
                    new Realm(store).a(transaction);
                } catch (Throwable e) {
                    failure = e;
                }
                final Throwable error = failure;
                RealmStore.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (isClosed()) {
                            return;
                        }
                        if (error == null) {
                            if (onSuccess != null) {
                                onSuccess.onSuccess();
                            }
                        } else if (onError != null) {
                            onError.onError(error);
                        }
                    }
                });
            }
        });
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
