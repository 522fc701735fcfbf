/*
 * Stand-in for the Realm database library (io.realm), written for this project because Realm's
 * native core does not run on a desktop JVM (Robolectric). It has the members of Realm's API that
 * the app calls, under their real names. Not the real library.
 */
package io.realm;

import java.io.File;

/** Names the Realm file (in the folder given to Realm.init) and keeps the 64-byte key. */
public class RealmConfiguration {
    private final File file;
    private final byte[] key;

    RealmConfiguration(File file, byte[] key) {
        this.file = file;
        this.key = key;
    }

    File getFile() {
        return file;
    }

    byte[] getEncryptionKey() {
        return key;
    }

    public static class Builder {
        private String name = "default.realm";
        private byte[] key;

        public Builder() {
            if (Realm.directory == null) {
                throw new IllegalStateException("Call Realm.init(Context) before creating a RealmConfiguration");
            }
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            this.key = key;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(Realm.directory, name), key);
        }
    }
}
