/*
 * Builds the dialogs behind a song's action menu: a three-item list that leads to downloading the
 * song, adding it to a stored playlist (existing or newly named) or scheduling a sleep alarm, plus
 * a helper that registers a downloaded file as the default ringtone. The singleton keeps the
 * context from its first creation for store lookups and the alarm service, while each dialog uses
 * the Activity passed in. showAlarmPicker saves that Activity in a field that AlarmTimeListener
 * later reads, and the static alarmText carries the chosen time back into the next menu.
 */
package com.teltezo.manager;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.teltezo.ApplicationPlayer;
import com.teltezo.database.Playlist;
import com.teltezo.database.PlaylistStore;
import com.teltezo.helper.AlarmReciever;
import com.teltezo.helper.MusicDownloadTask;
import com.teltezo.model.SongDetail;
import com.teltezo.pheaktraty.teltezo.R;
import com.teltezo.utility.AppUtils;
import com.teltezo.utility.SharedState;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class SongActionManager {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile SongActionManager instance = null;
    private Context context;

    private Activity activity;
    private Typeface typeface;

    /**
     * Label of the third menu item; onTimeSet replaces it with the same label followed by the
     * chosen time, and the new text shows the next time the menu opens.
     */
    public static String alarmText = "កំណត់ពេលបិទ";

    /**
     * The context argument is used only on the first call; later calls return the existing
     * instance and ignore it.
     */
    public static SongActionManager getInstance(Context context) {
        SongActionManager localInstance = instance;
        if (localInstance == null) {
            synchronized (SongActionManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new SongActionManager(context);
                }
            }
        }
        return localInstance;
    }

    public SongActionManager(Context context) {
        this.context = context;
        // Loaded once and applied to every list row and header that the dialogs build.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SamsungKhmer-Regular.ttf");
    }

    /**
     * Menu positions follow the order of the three adapter.add calls below, so reordering them
     * means the switch has to change with them.
     */
    public void showAddMenu(final Activity context, final SongDetail song) {

        final ListView playlistsView = (ListView) context.getLayoutInflater().inflate(R.layout.addplaylist_layout, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(playlistsView);
        final AlertDialog dialog = builder.create();

        // Overrides getView only to apply the text size and typeface to each row.
        final    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                text.setTextSize(17);
                text.setTypeface(typeface);
                return view;
            }
        };
        adapter.add(context.getString(R.string.local_song));
        adapter.add(context.getString(R.string.add_playlist));
        adapter.add(alarmText);

        playlistsView.setAdapter(adapter);
        playlistsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                switch (pos){
                    case 0:
                        downloadSong(context, song);
                        break;
                    case 1:
                        showPlaylistPicker(context, song);
                        break;
                    case 2:

                        showAlarmPicker(context);
                        break;
                }
                // The menu closes after any pick, including when downloadSong only asks for
                // permission.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Lists stored playlists under a fixed header row that creates a new playlist; picking an
     * existing one adds the song unless it is already there.
     */
    public void showPlaylistPicker(final Activity context, final SongDetail song) {

        LayoutInflater layoutInflater = context.getLayoutInflater();

        final ArrayList<Playlist> playlists = PlaylistStore.getInstance(context).getPlaylistsByPosition();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.addToPlaylist);

        final ListView playlistsView = (ListView) layoutInflater.inflate(R.layout.addplaylist_layout, null, false);
        builder.setView(playlistsView);

        View headerView = layoutInflater.inflate(android.R.layout.simple_list_item_1, null, false);
        final TextView headerTextView = (TextView) headerView.findViewById(android.R.id.text1);
        headerTextView.setText(R.string.newPlaylist);
        headerTextView.setTypeface(typeface);
        // The header takes list position 0, so each playlist sits one position after its adapter
        // index.
        playlistsView.addHeaderView(headerView);

        final AlertDialog dialog = builder.create();

        final    ArrayAdapter<Playlist> adapter = new ArrayAdapter<Playlist>(context, android.R.layout.simple_list_item_1, playlists) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                text.setTextSize(17);

                text.setTypeface(typeface);
                return view;
            }
        };
        playlistsView.setAdapter(adapter);
        playlistsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                if (pos == 0) {
                    // Create a new playlist from this song.
                    showNewPlaylistDialog(context, song);
                }
                else {
                    // For example, pos 3 reads adapter item 2, the third playlist.
                    Playlist playlist = adapter.getItem(pos - 1);

                    // Uses the context held by the manager rather than the Activity passed in, so
                    // the store lookup does not depend on the dialog's Activity. A song already in
                    // the chosen playlist is refused.
                    boolean notInPlaylist = true;
                    for (SongDetail saved : PlaylistStore.getInstance(SongActionManager.this.context).getPlaylistSongs(String.valueOf(playlist.getId()))) {
                        // notInPlaylist stays true only if no saved song shares the music id; a
                        // single match turns it false for the rest of the loop.
                        notInPlaylist &= !song.getMusicId().equals(saved.getMusicId());
                    }

                    if (!notInPlaylist){
                        AppUtils.showToast(context, context.getString(R.string.playlistsavealready));
                        dialog.dismiss();
                        return;
                    }
                    // Add this song to the selected playlist.
                    addSongToPlaylist(playlist, song);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * An empty name shows an error alert and creates nothing; the dialog closes on either button.
     */
    private void showNewPlaylistDialog(Activity context, final SongDetail song) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.addnewPlaylist);
        LayoutInflater inflater = context.getLayoutInflater();
        View viewInflated = inflater.inflate(R.layout.layout_editplaylist, null);
        builder.setView(viewInflated);

        final EditText editText = (EditText) viewInflated.findViewById(R.id.editTextPlaylistName);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                final String playlistName = editText.getText().toString();
                if (playlistName == null || playlistName.equals("")) {
                    AppUtils.showAlert(context, R.string.error, R.string.errorPlaylistName);
                }
                else {
                    // Create a new playlist and add this song to it.
                    Playlist playlist = PlaylistStore.getInstance(SongActionManager.this.context).createPlaylist(playlistName);
                    // The store returns the new playlist before the song is added, so
                    // addSongToPlaylist can update its count.
                    addSongToPlaylist(playlist, song);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog dialog = builder.create();
        // Asks for the keyboard to show as soon as the dialog opens, so the name field is ready
        // for typing.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Adds the song (stored at once) and then updates the playlist's stored song count.
     */
    private void addSongToPlaylist(Playlist playlist, SongDetail song) {

        playlist.addSong(song);
        PlaylistStore.getInstance(context).updateSongCount(playlist);
    }

    public void showAlarmPicker(Activity context) {

                    // get the Calendar
                    final Calendar calendar = Calendar.getInstance();
                    // The picker starts five minutes ahead, the hour carried past minute 54.
                    calendar.add(Calendar.MINUTE, 5);
                    int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
        // AlarmTimeListener has no other reference to the Activity, so it is kept in this field.
        activity = context;
        // false selects 12-hour display, matching the AM/PM text built in onTimeSet.
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, new AlarmTimeListener(), hourOfDay, minute, false);

        timePickerDialog.show();
    }

    /**
     * Schedules a single wake-up broadcast to AlarmReciever at the chosen time and shows that time
     * in 12-hour form.
     */
    private class AlarmTimeListener implements TimePickerDialog.OnTimeSetListener {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            // get the Calendar
            Calendar calendar = Calendar.getInstance();
            // A time earlier than now is tomorrow's.
            if (hourOfDay * 60 + minute < calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) {
                // For example, at 23:30 picking 06:00 compares 360 with 1410 minutes, so the alarm
                // moves to the next day; an equal time stays today.
                calendar.add(Calendar.DATE, 1);
            }
            // set the alarm time
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            // Seconds and milliseconds stay at their current values.
            calendar.set(Calendar.MINUTE, minute);

            String halfDay = "";
            // AM_PM is read after the hour is set, so it reflects the chosen time rather than the
            // current one.
            int amPm = calendar.get(Calendar.AM_PM);
            if(amPm == Calendar.AM){
                SharedState.sharedText = "AM";
                halfDay = "AM";
            }else if(amPm == Calendar.PM){
                halfDay = "PM";
                SharedState.sharedText = "PM";
            }
            // broadcast to AlarmReciever when the alarm fires
            Intent intent = new Intent(activity, AlarmReciever.class);
            // Request code 0 and an identical intent give the same PendingIntent each time, so
            // setting a new alarm replaces the previous one instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

            // getting the AlarmManager
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);


            String hrs = "12";
            // Calendar.HOUR runs 0 to 11, so noon and midnight read 0 and are shown as 12; 13:05
            // becomes "1:05 PM".
            if(calendar.get(Calendar.HOUR) == 0){
                hrs = "12";
            }else {
                hrs = "" + calendar.get(Calendar.HOUR);
            }
            // Minutes are zero-padded, so 9:05 is shown as "9:05".
            String minutes = (calendar.get(Calendar.MINUTE) < 10 ? "0" : "") + calendar.get(Calendar.MINUTE);
            alarmText = "កំណត់ពេលបិទ" + ": "
                    + hrs + ":" + minutes + " " + halfDay;

            AppUtils.showToast(activity, alarmText);
        }
    }

    /**
     * From API 23 write access is a runtime permission; without it the permissions are requested
     * and the download does not start in this call.
     */
    public void downloadSong(Activity context, final SongDetail song) {

        if (Build.VERSION.SDK_INT >= 23) {
            int storagePermission = ActivityCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                context.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE, }, 2909);

            } else {
                startDownload(context, song);
            }
        } else {
            startDownload(context, song);
        }
    }

    /**
     * Downloads only when a network is available and the store reports the song as not yet saved
     * locally; otherwise a toast explains why.
     */
    private void startDownload(Context context, final SongDetail song) {

        boolean netAvailable = AppUtils.isNetworkAvailable(context);
        if (netAvailable) {
            boolean result = PlaylistStore.getInstance(context).isNotInMusic(song);
            if (!result){
                AppUtils.showToast(context, context.getString(R.string.getfilealready));
                return;
            }
            MusicDownloadTask task = new MusicDownloadTask(context, song);
            task.execute();
        }
        else {
            AppUtils.showToast(context, context.getString(R.string.noInternet));

        }
    }

    /**
     * Expects the song to have been downloaded as its id plus .mp3 in
     * ApplicationPlayer.storageDir; if the file is missing, File.length gives 0 for the recorded
     * size.
     */
    @TargetApi(23)
    public void setAsRingtone(Activity context, SongDetail songInfo) {
        String path = ApplicationPlayer.storageDir+File.separator+songInfo.getId().trim()+".mp3";
        File ringtoneFile = new File(path);

        // Register the file as a ringtone in the media store.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE,songInfo.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.MediaColumns.SIZE, ringtoneFile.length());
        values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.DURATION, 230);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
        ContentResolver mCr = context.getContentResolver();
        // Deleting any row with the same file path first keeps repeated calls from adding
        // duplicate media entries.
        mCr.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{ringtoneFile.getAbsolutePath()});

        Uri newUri = mCr.insert(uri, values);
        try {
            // Any exception, such as a refused write to system settings, is swallowed, so the
            // success toast shows only when the default ringtone was set.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
            AppUtils.showToast(context, context.getString(R.string.setringtonsucess));
        } catch (Exception e) {
        }
    }
}
