/*
 * Runs a service that shows a player notification for the current PlaybackManager song. The
 * notification uses a custom small layout and, on API 16 and later, a big layout, with previous,
 * play, pause, next and close buttons that broadcast to MusicPlayerReceiver. The service listens
 * to EventManager: status and playback changes rebuild the notification, and a playback change
 * with no current song stops the service. A song change reloads the album art, and the art's
 * arrival rebuilds the notification again. While a song plays the notification keeps the service
 * in the foreground; while idle it stays posted, but the foreground state is dropped.
 */
package com.teltezo.manager;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.teltezo.ApplicationPlayer;
import com.teltezo.activities.MainActivity;
import com.teltezo.config.ContentType;
import com.teltezo.database.BackupStore;
import com.teltezo.model.SongCategory;
import com.teltezo.model.SongDetail;
import com.teltezo.model.SongItem;
import com.teltezo.pheaktraty.teltezo.R;

@SuppressLint("NewApi")
public class MusicPlayerService extends Service implements EventManager.PlayerEventListener {

    private static boolean bigViewSupported;
    static {
        // Expanded custom notification views need API 16. When this is false, remoteBigView stays
        // null, and every use of it is guarded by this flag.
        bigViewSupported = Build.VERSION.SDK_INT >= 16;
    }

    private NotificationManagerCompat notificationManager;
    private MediaSessionCompat mediaSession;
    /**
     * A single callback instance shared by every album art request.
     */
    private AlbumArtTarget albumArtTarget = new AlbumArtTarget();
    /**
     * The last art bitmap received; null means the default art resource is shown.
     */
    private Bitmap albumArt = null;
    /**
     * Apps targeting API 26 and later get the noisy broadcast only through a receiver registered
     * at run time; this one lives as long as the service.
     */
    private MusicPlayerReceiver noisyReceiver = new MusicPlayerReceiver();
    private static final String CHANNEL_ID = "player";
    private static final int NOTIFY_ID = 1;

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        // These three registrations are undone one for one in onDestroy.
        EventManager.getInstance().register(this, EventManager.EVENT_STATUS_CHANGED);
        EventManager.getInstance().register(this, EventManager.EVENT_PLAYBACK_CHANGED);
        EventManager.getInstance().register(this, EventManager.EVENT_SONG_CHANGED);
        super.onCreate();

        this.notificationManager = NotificationManagerCompat.from(this);
        // From API 26 a notification shows only in a channel.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // The media session exists only on API 21 and later. onDestroy releases it under the same
        // check, so the two checks must change together.
        if (Build.VERSION.SDK_INT >= 21) {
            setupMediaSession();
        }

        // Builds the notification at once; with no current song, the exception is caught inside
        // and nothing is shown.
        updateNotification();
        loadCurrentAlbumArt();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // With no current song there is nothing to show, so the service stops itself.
            if (PlaybackManager.getInstance().getCurrentSong() == null) {
                stopSelf();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service if it is killed while running.
        return START_STICKY;
    }

    private void setupMediaSession() {

        ComponentName myEventReceiver = new ComponentName(getApplicationContext(), MediaButtonReceiver.class.getName());

        mediaSession = new MediaSessionCompat(this, "MusicPlayerService", myEventReceiver, null);
        // The flags let the session receive media buttons and transport controls; the callback
        // below acts on the player as MusicPlayerReceiver does.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                Log.d("MusicPlaybackService", "onPlay =====");
                PlaybackManager.getInstance().play(PlaybackManager.getInstance().getCurrentSong());
            }
            @Override
            public void onPause() {
                Log.d("MusicPlaybackService", "onPause =====");
                PlaybackManager.getInstance().pause(PlaybackManager.getInstance().getCurrentSong());
            }
            @Override
            public void onSeekTo(long pos) {
                Log.d("MusicPlaybackService", "onSeekTo =====");
            }
            @Override
            public void onSkipToNext() {
                Log.d("MusicPlaybackService", "onSkipToNext ======");
                PlaybackManager.getInstance().playNext();
            }
            @Override
            public void onSkipToPrevious() {
                Log.d("MusicPlaybackService", "onSkipToPrevious ======");
                PlaybackManager.getInstance().playPrevious();
            }

            @Override
            public void onStop() {
            }
        });

        mediaSession.setRatingType(RatingCompat.RATING_THUMB_UP_DOWN);
        mediaSession.setActive(true);
    }

    /**
     * Each button gets a broadcast PendingIntent with request code 0. The intents stay distinct
     * because their action strings differ, and FLAG_UPDATE_CURRENT reuses an existing one. The
     * package makes them explicit, as API 26 and later ask of broadcasts to manifest receivers.
     */
    public void setControlIntents(RemoteViews view) {
        try {
            view.setOnClickPendingIntent(R.id.player_previous, PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("musicplayer.previous").setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT));
            view.setOnClickPendingIntent(R.id.player_close, PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("musicplayer.close").setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT));
            view.setOnClickPendingIntent(R.id.player_pause, PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("musicplayer.pause").setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT));
            view.setOnClickPendingIntent(R.id.player_next, PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("musicplayer.next").setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT));
            view.setOnClickPendingIntent(R.id.player_play, PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("musicplayer.play").setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds both views from scratch on every call and posts them under one id, so it is called
     * from events and from the art callback alike. Any exception, such as there being no current
     * song, skips the whole update.
     */
    private void updateNotification() {

        try {
            SongDetail selSong = PlaybackManager.getInstance().getCurrentSong();
            // The second line defaults to the album id and is replaced by the album title only
            // when the song has a production id.
            String artistTitle = selSong.getAlbumId();
            String albumTitle ="";

            if (!TextUtils.isEmpty(selSong.getProductionId())) {

                SongItem album = BackupStore.newInstance(this).findAlbum(selSong.getAlbumId());
                SongCategory singer = BackupStore.newInstance(this).findSinger(selSong.getSingerId());
                artistTitle = album.getTitle() == null ? "" : album.getTitle();
                // Example: the title "A" with the singer "B" gives the first line "A - B"; an
                // empty title shows "Khmer Song" without the singer.
                albumTitle = singer.getName() == null ? "" : " - " + singer.getName();

            }
            String songTitle = TextUtils.isEmpty(selSong.getTitle()) ? "Khmer Song" : (selSong.getTitle() + albumTitle);
            // A tap brings MainActivity forward and clears the activities above it.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_UPDATE_CURRENT);

            Bitmap art = albumArt;
            if (art == null) {
                art = ImageLoader.getInstance().loadImageSync("drawable://"+R.drawable.bg_default_album_art);
            }
            // Idle counts as paused here. It decides which of play or pause is shown, the
            // auto-cancel setting and whether the service stays in the foreground.
            Boolean isPause =  PlaybackManager.getInstance().isIdle();
            RemoteViews remoteSmallView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.player_small_notification);
            RemoteViews remoteBigView = null;

            if (bigViewSupported) {
                remoteBigView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.player_big_notification);
            }

            setControlIntents(remoteSmallView);
            remoteSmallView.setInt(R.id.bigs_notification, "setBackgroundColor", Color.BLACK);

            if (bigViewSupported) {
                setControlIntents(remoteBigView);
            }
            if (art != null) {
                remoteSmallView.setImageViewBitmap(R.id.player_album_art, art);

                if (bigViewSupported) {
                    remoteBigView.setImageViewBitmap(R.id.player_album_art, art);
                }

            } else {

                // Reached only when no bitmap could be obtained at all.
                remoteSmallView.setImageViewResource(R.id.player_album_art, R.drawable.bg_default_album_art);
                if (bigViewSupported) {
                    remoteBigView.setImageViewResource(R.id.player_album_art, R.drawable.bg_default_album_art);
                }
            }

            // In both layouts the progress bar is always hidden and the skip buttons are always
            // shown.
            remoteSmallView.setViewVisibility(R.id.player_progress_bar, View.GONE);
            remoteSmallView.setViewVisibility(R.id.player_next, View.VISIBLE);
            remoteSmallView.setViewVisibility(R.id.player_previous, View.VISIBLE);

            if (bigViewSupported) {
                remoteBigView.setViewVisibility(R.id.player_next, View.VISIBLE);
                remoteBigView.setViewVisibility(R.id.player_previous, View.VISIBLE);
                remoteBigView.setViewVisibility(R.id.player_progress_bar, View.GONE);
            }

            // Exactly one of play and pause is visible: play when idle, pause while playing.
            if (PlaybackManager.getInstance().isIdle()) {
                remoteSmallView.setViewVisibility(R.id.player_pause, View.GONE);
                remoteSmallView.setViewVisibility(R.id.player_play, View.VISIBLE);

                if (bigViewSupported) {
                    remoteBigView.setViewVisibility(R.id.player_pause, View.GONE);
                    remoteBigView.setViewVisibility(R.id.player_play, View.VISIBLE);
                }

            } else {

                remoteSmallView.setViewVisibility(R.id.player_pause, View.VISIBLE);
                remoteSmallView.setViewVisibility(R.id.player_play, View.GONE);

                if (bigViewSupported) {
                    remoteBigView.setViewVisibility(R.id.player_pause, View.VISIBLE);
                    remoteBigView.setViewVisibility(R.id.player_play, View.GONE);
                }

            }

            remoteSmallView.setTextViewText(R.id.player_song_name, songTitle);
            remoteSmallView.setTextViewText(R.id.player_author_name, artistTitle);

            if (bigViewSupported) {
                remoteBigView.setTextViewText(R.id.player_song_name, songTitle);
                remoteBigView.setTextViewText(R.id.player_author_name, artistTitle);
            }

            if (bigViewSupported) {
                remoteBigView.setInt(R.id.bigs_notification, "setBackgroundColor", ContentType.backgroundColor);
            }
            // The background comes from the shared ContentType.backgroundColor, which is 0 unless
            // it was assigned elsewhere.
            remoteSmallView.setInt(R.id.small_notification, "setBackgroundColor", ContentType.backgroundColor);

            Notification notification;
            if (bigViewSupported) {
                notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_appicon)
                        .setAutoCancel(isPause)
                        .setContentIntent(contentIntent)
                        .setContentTitle(songTitle)
                        .setCustomBigContentView(remoteBigView)
                        .setCustomContentView(remoteSmallView)
                        .build();
            } else {
                // Below API 16 only the small view is attached, as the whole content.
                notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID).setSmallIcon(R.drawable.ic_appicon).setAutoCancel(isPause).setContentIntent(contentIntent).setContentTitle(songTitle).setContent(remoteSmallView).build();
            }

            // Auto-cancel is added even while playing; it applies to taps on the notification
            // body.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // One fixed id, so each rebuild, of this service or of a recreated one, replaces the
            // same notification and foreground entry.
            int notifyId = NOTIFY_ID;
            // While paused, leave the foreground state but keep the notification shown
            if (isPause) {
                // notify is still needed after leaving the foreground, because stopForeground does
                // not post the new paused layout.
                stopForeground(false);
                notificationManager.notify(notifyId, notification);
            } else {
                startForeground(notifyId, notification);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles the results of the art request made in loadAlbumArt. A delivered bitmap is stored
     * and the notification is rebuilt. A failure clears the stored art, so the default art shows
     * at the next rebuild. The third callback is ignored.
     */
    private class AlbumArtTarget implements Target {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            albumArt = bitmap;
            updateNotification();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // No rebuild happens here; the current notification keeps its art until another event.
            albumArt = null;
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }

    /**
     * Loads nothing when there is no current song.
     */
    public void loadCurrentAlbumArt() {
        SongDetail selSong = PlaybackManager.getInstance().getCurrentSong();
        // The previous song's art is dropped; a song without art shows the default.
        albumArt = null;
        if (selSong != null) {
            loadAlbumArt(selSong.getImageName());
        }
    }

    public void loadAlbumArt(String imageName) {
        if (!TextUtils.isEmpty(imageName)) {
            String imageLink = "http://media.example/web/assets/images/music/" + imageName;
            // The result reaches albumArtTarget, which stores the art and rebuilds the
            // notification.
            Picasso.with(ApplicationPlayer.appContext).load(imageLink).resize(350, 350).into(albumArtTarget);
        }
    }

    public void onDestroy() {
        super.onDestroy();

        // Mirrors the three registrations in onCreate, so that EventManager keeps no listener for
        // a destroyed service.
        EventManager.getInstance().unregister(this, EventManager.EVENT_PLAYBACK_CHANGED);
        EventManager.getInstance().unregister(this, EventManager.EVENT_SONG_CHANGED);
        EventManager.getInstance().unregister(this, EventManager.EVENT_STATUS_CHANGED);
        unregisterReceiver(noisyReceiver);
        // The notification left posted while paused goes with the service.
        notificationManager.cancel(NOTIFY_ID);

        if (Build.VERSION.SDK_INT >= 21) {
            // Releases the session created in setupMediaSession, under the same API check.
            mediaSession.release();
        }
    }

    @Override
    public void onEvent(int eventType, Object... params) {

        // A playback change with no current song stops the service; a status change with no song
        // is ignored.
        if (eventType == EventManager.EVENT_PLAYBACK_CHANGED) {
            if (PlaybackManager.getInstance().getCurrentSong() != null) {
                updateNotification();
            } else {
                stopSelf();
            }
        }
        else if(eventType == EventManager.EVENT_STATUS_CHANGED) {
            if (PlaybackManager.getInstance().getCurrentSong() != null) {
                updateNotification();
            }
        }
    }

    @Override
    public void onSongChanged(Object... params) {
        // Only reloads the art; the notification text is refreshed by the other events or by the
        // art callback.
        loadCurrentAlbumArt();
    }

}
