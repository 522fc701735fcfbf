/*
 * Stand-in for the Firebase messaging service (not the real library): a plain Service whose
 * onMessageReceived(RemoteMessage) is the message-received callback. No network: a caller hands a
 * message in by calling onMessageReceived(new RemoteMessage(body)) on the running service.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
