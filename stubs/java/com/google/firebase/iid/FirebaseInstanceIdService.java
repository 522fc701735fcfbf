/*
 * Stand-in for the Firebase instance id service (not the real library): a plain Service whose
 * onTokenRefresh() is the token-refresh callback. Starting it (the INSTANCE_ID_EVENT intent) calls
 * onTokenRefresh().
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
