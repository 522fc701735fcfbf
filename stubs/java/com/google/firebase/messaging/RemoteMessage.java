/*
 * Stand-in for the Firebase push message (not the real library): a() is its notification part,
 * whose a() is the body. A caller hands a message in by constructing one with its body.
 */
package com.google.firebase.messaging;

public class RemoteMessage {

    private final Notification notification;

    public RemoteMessage(String body) {
        this.notification = new Notification(body);
    }

    /**
     * The notification part.
     */
    public Notification a() {
        return notification;
    }

    public static class Notification {

        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        /**
         * The body.
         */
        public String a() {
            return body;
        }
    }
}
