/*
 * Supplies the database key bytes kept in the private "Keychats" preferences under
 * "chats.realm_key". The first call, when no key is stored yet, saves the Base64 string from
 * ApplicationPlayer.realmKeyBase64 and returns its decoded bytes. Later calls decode whatever
 * string is stored.
 */
package com.teltezo.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.teltezo.ApplicationPlayer;

import java.security.SecureRandom;

public class RealmKeyProvider {
    private SyncStatus keyGenerator = new SyncStatus();
    private SharedPreferences prefs = null;

    public RealmKeyProvider(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("Keychats", Context.MODE_PRIVATE);
        }
    }

    /**
     * The key bytes are the Base64 decoding of the stored string, which is the same on every call
     * once saved. apply() writes asynchronously, but the result here is decoded from the value in
     * memory.
     */
    public byte[] getRealmKey() {
        String getString = readPref("chats.realm_key");
        byte[] data = null;
        if (getString.isEmpty()) {
            // the generated key is discarded; the stored key is taken from ApplicationPlayer
            toBase64(generateRandomKey());
            saveRealmKey(ApplicationPlayer.realmKeyBase64);
            data = fromBase64(ApplicationPlayer.realmKeyBase64);
        } else {
            data = fromBase64(getString);
        }
        return data;
    }

    private String readPref(String prefValue) {
        // A missing entry reads as "", which getRealmKey treats as "no key stored yet".
        return prefs.getString(prefValue, "");
    }

    private void saveRealmKey(String key) {
        prefs.edit().putString("chats.realm_key", key).apply();
    }

    private String toBase64(byte[] input) {
        return Base64.encodeToString(input, Base64.DEFAULT);
    }

    private byte[] fromBase64(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    /**
     * Fills a new 64-byte array from SecureRandom. Any exception is only logged.
     */
    private byte[] generateRandomKey() {
        byte[] realmKey = new byte[64];
        try {
            new SecureRandom().nextBytes(realmKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return realmKey;
    }
}
