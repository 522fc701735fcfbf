/*
 * Stand-in for the Firebase instance id (not the real library): a() is the single instance and
 * d() its token, made locally (a random UUID kept for the life of the process). No network.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    /**
     * The instance.
     */
    public static synchronized FirebaseInstanceId a() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * The token.
     */
    public String d() {
        return token;
    }
}
