/*
 * Stand-in for the Realm database library (io.realm), written for this project because Realm's
 * native core does not run on a desktop JVM (Robolectric). It has the members of Realm's API that
 * the app calls, under their real names. Not the real library.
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

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        if (isClosed()) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
        return new RealmQuery<E>(store, clazz);
    }

    /** Adds or replaces, by primary key "id", each object of a JSON array. */
    public <E extends RealmObject> void createOrUpdateAllFromJson(Class<E> clazz, String json) {
        store.createOrUpdateAllFromJson(clazz, json);
    }

    /** Runs the transaction on the calling thread and commits it, or cancels it if it throws. */
    public void executeTransaction(Transaction transaction) {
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
                    new Realm(store).executeTransaction(transaction);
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
