/*
 * Downloads one song's audio file into the app storage folder while showing a progress
 * notification, then records the song in PlaylistStore. The constructor fixes the target path and
 * prepares the folder. onPreExecute creates the notification builder that the progress and
 * completion updates reuse. doInBackground streams the bytes and reports percent steps.
 * onPostExecute then either stores the song and shows a completion notice, or deletes the partial
 * file and removes the notice. All notifications share one id, so each step replaces the previous
 * one.
 */
package com.teltezo.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.teltezo.ApplicationPlayer;
import com.teltezo.activities.SplashScreenActivity;
import com.teltezo.database.PlaylistStore;
import com.teltezo.model.SongDetail;
import com.teltezo.pheaktraty.teltezo.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class MusicDownloadTask extends AsyncTask<Void, Integer, Boolean> {

    private Context context;
    private int notificationId;
    private int icon;
    private String progressText;
    private int color=0;
    private String fileName;
    private String title;
    private String folder;
    private String filePath;
    private String url;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private SongDetail song;

    public MusicDownloadTask(Context context, SongDetail song) {
        this.context = context;
        this.song = song;
        // The millisecond clock is truncated to int; every notification of this download uses this
        // id, so each update overwrites one entry.
        this.notificationId = (int) System.currentTimeMillis();
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Ends with a separator so that the file name can be appended directly.
        this.folder = ApplicationPlayer.storageDir + File.separator;
        this.color = Color.parseColor("#a3053c");
        this.url = "http://media.example/web/assets/music/" + song.getUrlPath().toString() ;

        File f = new File(this.folder);
        // If the folder exists but the store lists no downloaded songs, deleting the folder is
        // attempted before it is recreated below.
        if (f.isDirectory()) {
            if (PlaylistStore.getInstance(context).getMusicSongs().size() == 0) {
                f.delete();
            }
        }


        File fx = new File(this.folder);
        if (!fx.exists()) {
            fx.mkdirs();
        }

        this.title = song.getTitle();
        this.fileName = song.getFileName();
        // Example: the file name " Song A " becomes the folder path followed by "Song A.mp3" after
        // trimming.
        String candidatePath = this.folder + fileName.trim() + ".mp3";
        // A name that resolves outside the folder, such as one containing "../", leaves filePath
        // null. doInBackground then returns false at once, and onDownloadComplete only cancels the
        // notice.
        this.filePath = isInsideFolder(this.folder, candidatePath) ? candidatePath : null;

    }

    /**
     * Compares canonical paths, so "." and ".." segments are resolved before the prefix test; any
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            // The trailing separator stops a sibling path such as /music2/x from matching a base
            // of /music.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Must run before any progress update, because it creates the builder that
        // onProgressChanged and showCompleteNotification reuse.
        showStartNotification();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (filePath == null) {
            return false;
        }
        try {

            URL url = new URL(this.url);
            URLConnection connection = url.openConnection();
            connection.connect();

            // Returns -1 when the server sends no length; in that case no percentages are
            // published.
            int fileLength = connection.getContentLength();

            // download the file
            BufferedInputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
            // Overwrites any existing file at the same path.
            FileOutputStream output = new FileOutputStream(filePath);

            byte data[] = new byte[2048];
            long total = 0;
            long progress = 0;

            int count;
            while ((count = input.read(data)) != -1) {
                // Progress is published only after more than 20000 new bytes since the last
                // report, which limits notification updates.
                total += count;
                // publishing the progress....
                if (total > (progress + 20000)) {
                    if (fileLength > 0) {
                        // Example: a length of 1,000,000 with 20480 bytes read gives
                        // 20480*100/1000000 = 2 percent; doing the multiplication in long keeps
                        // large files from overflowing int.
                        int newProgress = (int) (total * 100 / fileLength);

                        publishProgress(newProgress);
                    }
                    // Advanced even when the length is unknown, so the byte threshold keeps moving
                    // forward.
                    progress = total;
                }

                output.write(data, 0, count);
            }
            try {
                output.flush();
                output.close();
                input.close();
                return true;
            } catch (Exception ex) {

                Log.e("Error: ", ex.getMessage());
            }
        } catch (Exception e) {

            // Any network or file error ends the task with false, which makes onDownloadComplete
            // delete the file.
            Log.e("Error: ", e.getMessage());
            return false;
        }
        // Reached when flushing or closing the file failed: the file may be incomplete.
        return false;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onProgressChanged(values);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onDownloadComplete(result);
    }

    /**
     * Runs on the main thread with the doInBackground result.
     */
    protected void onDownloadComplete(Boolean ischeck) {
        super.onPostExecute(ischeck);

        if (ischeck) {
            // Keeps the same song from being added twice when it is downloaded again.
            if (PlaylistStore.getInstance(context).isNotInMusic(song)) {
                PlaylistStore.getInstance(context).addMusicSong(song, filePath);
            }
            showCompleteNotification();
        } else {

            try {
                // Removes the partial file and the progress notice; when no allowed path exists,
                // only the notice is cancelled below.
                if (filePath != null) {
                    File file = new File(filePath);
                    file.delete();
                    notificationManager.cancel(notificationId);
                    return;
                }
            } catch (OutOfMemoryError ex) {
                Log.e("Error: ", ex.getMessage());
            }
            notificationManager.cancel(notificationId);
        }
    }

    protected void onProgressChanged(Integer... values) {
        super.onProgressUpdate(values);
        // Only the first published value is used, a whole percent from 0 to 100.
        int progress = values[0];
        progressText = progress + "% complete";

        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(progressText);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    private void showCompleteNotification() {
        this.progressText = "100% complete";
        // The progress entry is cancelled, then posted again under the same id with the completion
        // text, icon and tap target.
        notificationManager.cancel(notificationId);

        Bitmap bmpNotification = BitmapFactory.decodeResource(context.getResources(), R.drawable.iconapp);
        Intent intent = new Intent(context, SplashScreenActivity.class).putExtra("DOWNLOAD_MANAGER", true);
        // The request code comes from the clock, so this PendingIntent stays distinct from those
        // of earlier downloads; the extra marks the launch as coming from a finished download.
        PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);

        notificationBuilder.setSmallIcon(R.drawable.ic_localsave);
        notificationBuilder.setLargeIcon(bmpNotification);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(progressText);
        notificationBuilder.setContentIntent(pIntent);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOngoing(false);
        notificationBuilder.setVibrate(new long[]{100, 100, 100});
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    private void showStartNotification() {
        this.icon = android.R.drawable.stat_sys_download;
        this.progressText = "0% complete";

        Intent intent = new Intent();
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // From API 26 a notification shows only in a channel.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel("downloads", "Downloads", NotificationManager.IMPORTANCE_LOW));
        }
        notificationBuilder = new NotificationCompat.Builder(context, "downloads");
        notificationBuilder.setWhen(0);
        notificationBuilder.setSmallIcon(icon);
        notificationBuilder.setContentTitle(song.getTitle());
        notificationBuilder.setContentText(progressText);
        notificationBuilder.setContentIntent(pIntent);
        notificationBuilder.setOngoing(false);
        notificationBuilder.setColor(this.color);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
