/*
 * Stand-in for the Firebase messaging service (not the real library): a plain Service whose
 * a(RemoteMessage) is the message-received callback. No network: a caller hands a message in by
 * calling a(new RemoteMessage(body)) on the running service.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * Message received.
     */
    public void a(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
