/*
 * Stand-in for the Firebase push message (not the real library): getNotification() is its
 * notification part, whose getBody() is the body. A caller hands a message in by constructing one with its body.
 */
package com.google.firebase.messaging;

public class RemoteMessage {

    private final Notification notification;

    public RemoteMessage(String body) {
        this.notification = new Notification(body);
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
