/*
 * Shows every incoming push message as a system notification. The notification text comes from the
 * message, and a tap reopens MainActivity.
 */
package com.teltezo.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.teltezo.activities.MainActivity;
import com.teltezo.pheaktraty.teltezo.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService{

@Override
public void onMessageReceived(RemoteMessage message) {

    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    Intent intent = new Intent(this, MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // CLEAR_TOP removes any activities above an existing MainActivity, and FLAG_ONE_SHOT lets the
    // tap intent fire only once.
    PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "messages");

    notificationBuilder.setSmallIcon(R.drawable.ic_appicon);
    notificationBuilder.setContentTitle("Khmer Song Free");
    notificationBuilder.setContentText(message.getNotification().getBody());
    notificationBuilder.setContentIntent(pIntent);
    notificationBuilder.setOngoing(false);
    notificationBuilder.setAutoCancel(true);
    // Durations alternate between wait and vibrate, in milliseconds: 500 off, 500 on, 500 off, 500
    // on, 500 off.
    notificationBuilder.setVibrate(new long[]{500, 500, 500, 500, 500});
    notificationBuilder.setSound(soundUri);

    NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    // From API 26 a notification shows only in a channel.
    if (Build.VERSION.SDK_INT >= 26) {
        notificationManager.createNotificationChannel(new NotificationChannel("messages", "Messages", NotificationManager.IMPORTANCE_DEFAULT));
    }
    // The fixed id 0 makes each new message replace the previous notification instead of stacking
    // under it.
    notificationManager.notify(0, notificationBuilder.build());


}
}
