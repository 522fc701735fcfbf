/*
 * Stand-in for the Realm database library (io.realm), written for this project because Realm's
 * native core does not run on a desktop JVM (Robolectric). Names follow the obfuscated calls in the
 * app (see Realm.java for the mapping). Not the real library.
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

    /** a(String) = name, a(byte[]) = encryptionKey, a() = build. */
    public static class Builder {
        private String name = "default.realm";
        private byte[] key;

        public Builder() {
            if (Realm.directory == null) {
                throw new IllegalStateException("Call Realm.init(Context) before creating a RealmConfiguration");
            }
        }

        public Builder a(String name) {
            this.name = name;
            return this;
        }

        public Builder a(byte[] key) {
            this.key = key;
            return this;
        }

        public RealmConfiguration a() {
            return new RealmConfiguration(new File(Realm.directory, name), key);
        }
    }
}
