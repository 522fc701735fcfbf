/*
 * Robolectric tests reach the song menu as a user does, from a home row's menu button or the
 * player bar's more button. They pick dialog list items by position and check the results in
 * PlaylistStore, in files under ApplicationPlayer.storageDir, and in notifications, alarms,
 * content-resolver inserts and PlaybackManager. startApp() grants storage permissions, builds
 * MainActivity and keeps its controller, so a test can later pause, resume or destroy it. The
 * picking helpers always act on the most recent dialog, so each menu must be opened just before an
 * item is picked. Positions in the song menu: 0 downloads, 1 opens the playlist picker, 2 the
 * equalizer and 3 the sleep timer.
 */
package com.teltezo;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltezo.activities.ListSongDetailsActivity;
import com.teltezo.activities.MainActivity;
import com.teltezo.database.DatabaseHelper;
import com.teltezo.database.Playlist;
import com.teltezo.database.PlaylistStore;
import com.teltezo.fragments.DownloadedSongsFragment;
import com.teltezo.fragments.PlaylistFragment;
import com.teltezo.manager.PlaybackManager;
import com.teltezo.manager.SongActionManager;
import com.teltezo.manager.SortPreferences;
import com.teltezo.model.SongDetail;
import com.teltezo.pheaktraty.teltezo.R;
import com.teltezo.uicomponent.CustomBottomSheet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 to 13: the song menu (download, playlist, sleep timer, equalizer), playlists, downloads. */
public class SongMenuTest extends AppTestBase {
    /**
     * Kept so tests can drive the activity's lifecycle, for example resuming to refresh the
     * playlist screen or destroying before a simulated restart.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Test
    public void downloadStoresFileAndRowAndRefusesRepeatOrOffline() throws Exception {
        // Row 0's title is kept to find the download on the downloads screen.
        startApp();
        String title = openRowMenu(0);
        pickMenuItem(0);
        waitFor("the download", () -> PlaylistStore.getInstance(main).getMusicSongs().size() == 1);
        SongDetail stored = PlaylistStore.getInstance(main).getMusicSongs().get(0);
        // The file is named after the song's music id and stored in the app's storage directory.
        // The stored row's path must point at it.
        File file = new File(ApplicationPlayer.storageDir, stored.getMusicId() + ".mp3");
        // 16680 bytes is the full length of the served file, so the download was written
        // completely.
        assertEquals(16680, file.length());
        assertEquals(file.getPath(), stored.getPath());
        List<Notification> posted = notifications();
        // The download's progress notification ends at 100%.
        assertEquals("100% complete", posted.get(posted.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        openRowMenu(0);
        pickMenuItem(0);
        // A second download of the same song is refused with a toast.
        assertEquals(main.getString(R.string.getfilealready), ShadowToast.getTextOfLatestToast().toString());

        // No active network stands for being offline. Row 1 is refused before any download starts.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openRowMenu(1);
        pickMenuItem(0);
        assertEquals(main.getString(R.string.noInternet), ShadowToast.getTextOfLatestToast().toString());
        // No new notification was posted, so an offline attempt does not start a download.
        assertEquals(posted.size(), notifications().size());

        RecyclerView list = openDrawerScreen(R.id.nav_download, DownloadedSongsFragment.class);
        // Exactly one downloaded song is listed, whose title starts with row 0's title.
        assertEquals(1, list.getChildCount());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.list_title)).getText().toString().startsWith(title));
    }

    @Test
    public void addToNewPlaylistThenPlaylistScreenOpensItsSongsAndDeletesOne() throws Exception {
        startApp();
        openRowMenu(0);
        pickMenuItem(1);
        // In the playlist picker, position 0 creates a new playlist.
        pickMenuItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An empty name is refused with a message in the dialog, and no playlist is created.
        idle();
        assertEquals(main.getString(R.string.errorPlaylistName),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(PlaylistStore.getInstance(main).getPlaylists(true).isEmpty());

        openRowMenu(0);
        pickMenuItem(1);
        pickMenuItem(0);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.editTextPlaylistName)).setText("Evening");
        // Creating the playlist from row 0's menu also adds row 0's song, which makes the count of
        // 2 below.
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A downloaded song goes in; one that is in the playlist already is refused.
        openRowMenu(1);
        // Row 1 is downloaded first. Adding it below then puts a downloaded song in the playlist.
        pickMenuItem(0);
        waitFor("the download", () -> PlaylistStore.getInstance(main).getMusicSongs().size() == 1);
        openRowMenu(1);
        // Position 1 in the picker is the first existing playlist, "Evening".
        pickMenuItem(1);
        pickMenuItem(1);
        // Row 0 is in "Evening" already, so adding it again is refused with a toast.
        openRowMenu(0);
        pickMenuItem(1);
        pickMenuItem(1);
        assertEquals(main.getString(R.string.playlistsavealready), ShadowToast.getTextOfLatestToast().toString());

        RecyclerView playlists = openDrawerScreen(R.id.nav_playlists, PlaylistFragment.class);
        assertEquals("Evening", rowText(playlists, 0, R.id.list_title));
        assertEquals("2 songs", rowText(playlists, 0, R.id.list_artist));
        playlists.getChildAt(0).performClick();
        // Tapping a playlist starts ListSongDetailsActivity. The recorded intent is replayed to
        // build it.
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<ListSongDetailsActivity> details = Robolectric.buildActivity(ListSongDetailsActivity.class, open).setup();
        idle();
        RecyclerView songs = details.get().findViewById(R.id.recyclerview);
        assertEquals(2, songs.getChildCount());
        PlaylistStore store = PlaylistStore.getInstance(main);
        // A second playlist holds the same songs, so the check below shows a delete removes the
        // song from "Evening" only.
        Playlist other = store.createPlaylist("Other");
        for (SongDetail s : store.getPlaylistSongs(String.valueOf(store.getPlaylists(false).get(0).getId()))) other.addSong(s);
        // Each song row has its own menu, where position 1 asks to delete the song.
        songs.getChildAt(0).findViewById(R.id.buttonImage).performClick();
        idle();
        pickMenuItem(1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.deleteLocalsongConfirm), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, songs.getChildCount());
        assertEquals(2, store.getPlaylistSongs(String.valueOf(other.getId())).size());
        store.deletePlaylist(other);
        // After the check, "Other" is deleted, and the remaining row plays from the server URL
        // built from its path.
        songs.getChildAt(0).performClick();
        idle();
        SongDetail playing = PlaybackManager.getInstance().getCurrentSong();
        assertEquals(DataSource.toDataSource("http://songs.example/web/assets/music/" + playing.getPath()),
                shadowOf(PlaybackManager.getInstance().mediaPlayer).getDataSource());

        details.pause().stop().destroy();
        // Resuming the main activity refreshes the playlist screen, which must now count 1 song.
        controller.pause().resume();
        idle();
        assertEquals("1 song", rowText(playlists, 0, R.id.list_artist));
        // An update that raises the database version keeps the playlists.
        DatabaseHelper helper = new DatabaseHelper();
        // Runs the schema upgrade from 5 to 6 on the live database, which must keep the stored
        // playlists.
        helper.onUpgrade(helper.getWritableDatabase(), 5, 6);
        helper.close();
        assertEquals("Evening", store.getPlaylists(true).get(0).getName());
    }

    @Test
    public void sleepTimerPausesThePlayerWhenTheAlarmFires() throws Exception {
        startApp();
        playRow(0);
        // The sleep timer item's plain label. With a timer set, the same label is followed by the
        // time.
        String label = SongActionManager.alarmText;
        openPlayerMenu();
        pickMenuItem(3);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(23, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // 23:45 is shown in 12-hour form as "11:45 PM".
        assertEquals(label + ": 11:45 PM", ShadowToast.getTextOfLatestToast().toString());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // The alarm must trigger at exactly the hour and minute picked.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(23, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        openPlayerMenu();
        assertEquals(label + ": 11:45 PM", menuItemText(3));
        // Only the label was needed, so the menu is closed before the alarm fires.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Firing the alarm must pause playback and clear the time from the menu label.
        alarms.fireAlarm(alarm);
        idle();
        assertTrue(PlaybackManager.getInstance().isIdle());
        assertFalse(PlaybackManager.getInstance().mediaPlayer.isPlaying());
        openPlayerMenu();
        assertEquals(label, menuItemText(3));

        // A time earlier than now is tomorrow's.
        Calendar earlier = Calendar.getInstance();
        // One minute before now has already passed today.
        earlier.add(Calendar.MINUTE, -1);
        // Uses the player menu opened at the last label check, which is still the latest dialog.
        pickMenuItem(3);
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(earlier.get(Calendar.HOUR_OF_DAY), earlier.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A past time is moved to the next day, so the alarm triggers after now. This holds even
        // just after midnight, where the minute before falls on the previous day.
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime > Calendar.getInstance().getTimeInMillis());
    }

    @Test
    public void equalizerAndBassBoostSettingsSurviveARestart() throws Exception {
        startApp();
        playRow(0);
        openPlayerMenu();
        // Position 2 in the player's menu opens the equalizer dialog.
        pickMenuItem(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CheckBox bass = dialog.findViewById(R.id.checkBoxBassBoostEnabled);
        CheckBox equalizer = dialog.findViewById(R.id.checkBoxEqualizerEnabled);
        assertFalse(bass.isChecked());
        bass.performClick();
        equalizer.performClick();
        SeekBar strength = dialog.findViewById(R.id.seekBarBassBoostStrength);
        // setProgress from code tells the listener fromUser is false. Calling the listener by hand
        // with true makes the value count as a user change.
        strength.setProgress(600);
        shadowOf(strength).getOnSeekBarChangeListener().onProgressChanged(strength, 600, true);
        // The positive button saves the settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        main.findViewById(R.id.bottombar_play).performClick();
        // Pauses, destroys the activity and resets process state, so the second run can only find
        // the settings in storage.
        controller.pause().stop().destroy();
        resetProcessState();

        startApp();
        playRow(0);
        openPlayerMenu();
        pickMenuItem(2);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must show both switches on and the saved strength of 600.
        assertTrue(((CheckBox) dialog.findViewById(R.id.checkBoxBassBoostEnabled)).isChecked());
        assertTrue(((CheckBox) dialog.findViewById(R.id.checkBoxEqualizerEnabled)).isChecked());
        assertEquals(600, ((SeekBar) dialog.findViewById(R.id.seekBarBassBoostStrength)).getProgress());
    }

    @Test
    public void downloadedSongPlaysFromItsFileSetsRingtoneAndDeletes() throws Exception {
        startApp();
        openRowMenu(0);
        pickMenuItem(0);
        waitFor("the download", () -> PlaylistStore.getInstance(main).getMusicSongs().size() == 1);
        String path = PlaylistStore.getInstance(main).getMusicSongs().get(0).getPath();
        RecyclerView list = openDrawerScreen(R.id.nav_download, DownloadedSongsFragment.class);

        list.getChildAt(0).performClick();
        waitFor("playback", () -> PlaybackManager.getInstance().mediaPlayer.isPlaying());
        // A downloaded song plays from its local file, not from the server.
        assertEquals(DataSource.toDataSource(path), shadowOf(PlaybackManager.getInstance().mediaPlayer).getDataSource());
        // The heart's queue sheet lists the download under the album name it keeps; a tap plays it.
        SongDetail download = PlaybackManager.getInstance().getCurrentSong();
        // Paused first, so the tap on the sheet row has to start playback again.
        PlaybackManager.getInstance().pause(download);
        main.findViewById(R.id.bottombar_img_Favorite).performClick();
        idle();
        // The heart button opens the queue sheet as a fragment tagged "Custom Bottom Sheet".
        CustomBottomSheet sheet = (CustomBottomSheet) main.getSupportFragmentManager().findFragmentByTag("Custom Bottom Sheet");
        View queued = row(sheet.getView().findViewById(R.id.recyclerview_list), 0);
        assertEquals(download.getAlbum(), ((TextView) queued.findViewById(R.id.list_artist)).getText().toString());
        queued.performClick();
        waitFor("playback from the sheet", () -> PlaybackManager.getInstance().mediaPlayer.isPlaying());

        // The device's media store takes the row (Robolectric's fake one refuses a delete that matches nothing).
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            // insert returns an id under the given URI, so the ringtone row gets a URI. delete
            // returns 0 rows.
            public Uri insert(Uri u, ContentValues v) { return ContentUris.withAppendedId(u, 1); }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        list.getChildAt(0).findViewById(R.id.buttonImage).performClick();
        idle();
        // Row menus on the downloads screen are support-library dialogs. Position 1 sets the song
        // as the ringtone.
        pickSupportItem(1);
        assertEquals(main.getString(R.string.setringtonsucess), ShadowToast.getTextOfLatestToast().toString());
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(main.getContentResolver()).getInsertStatements();
        // The last insert is the ringtone row, with the file's path as its data and the ringtone
        // flag set.
        ContentValues ringtone = inserts.get(inserts.size() - 1).getContentValues();
        assertEquals(path, ringtone.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(ringtone.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));

        list.getChildAt(0).findViewById(R.id.buttonImage).performClick();
        idle();
        // Position 0 deletes the file, its stored row and its list entry.
        pickSupportItem(0);
        assertFalse(new File(path).exists());
        assertTrue(PlaylistStore.getInstance(main).getMusicSongs().isEmpty());
        assertEquals(0, list.getChildCount());
    }

    // ---- helpers: the app as a user drives it ----

    private List<Notification> notifications() {
        // Every notification the app has posted, so a test can compare counts before and after.
        return shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so downloads and the downloads screen can use
        // storage.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The singer marker is only stored once the catalogue sync has run.
        waitFor("the catalogue sync", () -> !SortPreferences.getString(main, "status_update_singer").isEmpty());
        // More than one laid-out row is needed, because tests open row 1's menu.
        waitFor("the home list", () -> homeList(main) != null && homeList(main).getChildCount() > 1);
        // The drawer answers taps 700 ms after the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps a home row's menu button; returns the row's title. */
    private String openRowMenu(int row) throws Exception {
        // The row's view is taken before the tap, so its title can still be read after the menu
        // opens.
        View view = homeList(main).getChildAt(row);
        view.findViewById(R.id.buttonImage).performClick();
        idle();
        return ((TextView) view.findViewById(R.id.list_title)).getText().toString();
    }

    private void pickMenuItem(int position) throws Exception {
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The position is passed as the id as well, so listeners keyed on either one see the same
        // item.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    private void playRow(int row) throws Exception {
        homeList(main).getChildAt(row).performClick();
        // Returns only once the tapped song is actually playing.
        waitFor("playback", () -> PlaybackManager.getInstance().mediaPlayer.isPlaying());
    }

    /** The player bar's menu button: the song menu of the playing song. */
    private void openPlayerMenu() throws Exception {
        main.findViewById(R.id.bottombar_moreicon).performClick();
        idle();
    }

    private String menuItemText(int position) {
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Each menu entry is a plain TextView, so its text is the item's label.
        return ((TextView) list.getChildAt(position)).getText().toString();
    }

    private void pickSupportItem(int position) throws Exception {
        // Support-library dialogs are not seen by ShadowAlertDialog, so these are read through
        // ShadowDialog.
        ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private RecyclerView openDrawerScreen(int item, Class<? extends Fragment> screen) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        waitFor("the screen", () -> screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.fragment)));
        RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.fragment).getView().findViewById(R.id.recyclerview_list);
        // Lets the new screen's list lay out its rows before it is returned.
        idle();
        return list;
    }

    private static void idle() throws Exception {
        // The condition is already true, so this does only what a single waitFor pass does for the
        // main thread.
        waitFor("the main thread", () -> true);
    }
}
