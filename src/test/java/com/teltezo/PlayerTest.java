/*
 * Robolectric tests drive the player as a user would, through MainActivity, SearchActivity, the
 * posted notification and broadcasts to MusicPlayerReceiver, and check the singleton
 * PlaybackManager's MediaPlayer and the views it updates. Each test first calls start(), which
 * builds MainActivity and waits until the catalogue sync has stored its marker and the home list
 * holds three rows. The tests then tap rows, buttons or notification views, and poll player()
 * until playback reaches the expected state. PlaybackManager's instance, shuffle and repeatMode
 * and SortPreferences are static, so tests that stand for a new process clear them by hand. main
 * is set only by start(), so text() and upButton() need start() first.
 */
package com.teltezo;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.teltezo.activities.MainActivity;
import com.teltezo.activities.SearchActivity;
import com.teltezo.database.BackupStore;
import com.teltezo.manager.MusicPlayerReceiver;
import com.teltezo.manager.MusicPlayerService;
import com.teltezo.manager.PlaybackManager;
import com.teltezo.manager.SortPreferences;
import com.teltezo.pheaktraty.teltezo.R;
import com.teltezo.uicomponent.PlayPauseView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9, 10 and 20: the player panel, its notification and media controls, back and up. */
public class PlayerTest extends AppTestBase {
    /**
     * The Robolectric application: it gives the system services and records broadcasts and started
     * and stopped services for the shadow checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start(). The restart tests build a second activity into a local and leave this one as
     * it was.
     */
    private MainActivity main;

    @Test
    public void tappedSongPlaysInThePanelSeeksPausesAndSkipsAround() throws Exception {
        start();
        // Row 1 of the home list is song 1005, as the notification test's next and previous checks
        // confirm.
        row(homeList(main), 1).performClick();
        // The progress spinner shows while the song is being prepared and must be gone once it
        // plays.
        assertEquals(View.VISIBLE, main.findViewById(R.id.PlayProgress).getVisibility());
        waitFor("playing", () -> player().mediaPlayer.isPlaying());
        assertEquals(View.GONE, main.findViewById(R.id.PlayProgress).getVisibility());
        assertEquals("Bells at Dawn - Lim Sophea", text(R.id.txt_playesongname));
        assertEquals("Temple Bells", text(R.id.txt_songartistname));
        assertFalse(((PlayPauseView) main.findViewById(R.id.bottombar_play)).isPlayIconShown());
        waitFor("the art", () -> ((ImageView) main.findViewById(R.id.img_bottom_slideone)).getDrawable() != null);
        // The elapsed label uses "m:ss" and the total label "mm:ss", so the two formats differ on
        // purpose in these checks.
        waitFor("two seconds played", () -> text(R.id.slidepanel_time_progress).equals("0:02"));
        assertEquals("03:00", text(R.id.slidepanel_time_total));

        View slider = main.findViewById(R.id.audio_progress_control);
        // Picks the x midway along the track between the paddings. With a width of 200 and
        // paddings of 10, it is 10 + 180 / 2 = 100. On the 3:00 song that position seeks to 1:30.
        float half = slider.getPaddingLeft() + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at the same point count as a tap on the track, which seeks there.
            // The y of 5 only has to fall inside the bar.
            slider.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, half, 5, 0));
        }
        waitFor("the seek", () -> text(R.id.slidepanel_time_progress).equals("1:30"));

        main.findViewById(R.id.bottombar_play).performClick();
        // The pause is applied through the main looper, so the test gives it 100 ms before
        // checking.
        idle(100);
        assertFalse(player().mediaPlayer.isPlaying());
        assertTrue(((PlayPauseView) main.findViewById(R.id.bottombar_play)).isPlayIconShown());
        main.findViewById(R.id.bottombar_play).performClick();
        waitFor("playing again", () -> player().mediaPlayer.isPlaying());

        // Forward twice and back once must land on the first forward's song again. This checks
        // that skipping walks the same queue in both directions.
        String[] skips = {"Neon Street - Sok Dara", "Morning Rain - Sok Dara", "Neon Street - Sok Dara"};
        int[] buttons = {R.id.btn_forward, R.id.btn_forward, R.id.btn_backward};
        for (int i = 0; i < skips.length; i++) {
            main.findViewById(buttons[i]).performClick();
            waitFor("playing after a skip", () -> player().mediaPlayer.isPlaying());
            assertEquals(skips[i], text(R.id.txt_playesongname));
        }
    }

    @Test
    public void repeatReplaysTheSongQueueEndStopsAndBothModesSurviveARestart() throws Exception {
        start();
        // The first tap on the repeat button sets the mode before the song starts, so it applies
        // from the first play.
        main.findViewById(R.id.btn_toggle).performClick();
        row(homeList(main), 2).performClick();
        // Kept so the test can tell that repeating builds a new MediaPlayer instead of rewinding
        // this one.
        MediaPlayer first = player().mediaPlayer;
        waitFor("playing", first::isPlaying);
        BassBoost firstBoost = player().bassBoost;
        // Turned on for the first player only, to check that the setting, not the effect object,
        // carries over to the replay.
        player().toggleBassBoost();
        // 181 s is the 3:00 song plus one second, so the song is sure to have completed.
        idle(181000);
        waitFor("the song again", () -> player().mediaPlayer != first && player().mediaPlayer.isPlaying());
        assertEquals("1009", player().getCurrentSong().getId());
        // getEnabled on a released effect throws IllegalStateException, so this shows the old
        // boost was released with its player.
        assertThrows(IllegalStateException.class, firstBoost::getEnabled);
        assertTrue(player().isBassBoostEnabled());

        // The second tap changes the mode so that the end of the song ends playback. Row 2 is the
        // last of the three rows, so there is nothing after it.
        main.findViewById(R.id.btn_toggle).performClick();
        idle(181000);
        assertTrue(player().isIdle());
        // After stopping at the end, the player keeps the last song as current rather than
        // clearing it.
        assertEquals("1009", player().getCurrentSong().getId());

        main.findViewById(R.id.btn_toggle).performClick();
        main.findViewById(R.id.btn_suffel).performClick();
        assertTrue(SortPreferences.getShuffle(main));
        // After three taps on the repeat button the stored mode is 1.
        assertEquals(1, SortPreferences.getRepeatMode(main));
        // Clearing the statics stands for a fresh process. The new activity must then read both
        // modes back from SortPreferences into the buttons and into PlaybackManager.
        PlaybackManager.shuffle = false;
        PlaybackManager.repeatMode = 0;
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(again.findViewById(R.id.btn_suffel).isSelected());
        assertTrue(again.findViewById(R.id.btn_toggle).isSelected());
        assertTrue(PlaybackManager.shuffle);
        assertEquals(1, PlaybackManager.repeatMode);
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsPlayPauseSkipAndClose() throws Exception {
        start();
        row(homeList(main), 1).performClick();
        waitFor("playing", () -> player().mediaPlayer.isPlaying());
        // Playing started MusicPlayerService. Building it from that recorded intent and running
        // onStartCommand makes it post the notification that button() inflates.
        Robolectric.buildService(MusicPlayerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals("Bells at Dawn - Lim Sophea", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // While playing, the expanded layout shows pause and hides play.
        assertEquals(View.GONE, button(R.id.player_play).getVisibility());

        button(R.id.player_pause).performClick();
        idle(100);
        assertTrue(player().isIdle());
        assertFalse(player().mediaPlayer.isPlaying());
        // The reposted notification swaps the buttons after a pause.
        assertEquals(View.GONE, button(R.id.player_pause).getVisibility());

        button(R.id.player_play).performClick();
        waitFor("playing again", () -> player().mediaPlayer.isPlaying());
        button(R.id.player_next).performClick();
        // From song 1005, next is 1009, the following home row. Previous then returns to 1005.
        waitFor("the next song", () -> "1009".equals(player().getCurrentSong().getId()) && player().mediaPlayer.isPlaying());
        button(R.id.player_previous).performClick();
        waitFor("the previous song", () -> "1005".equals(player().getCurrentSong().getId()) && player().mediaPlayer.isPlaying());

        button(R.id.player_close).performClick();
        idle(100);
        assertTrue(player().isIdle());
        // Close stops the service as well as the playback.
        assertEquals(MusicPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Closing gives the audio focus back; a duck that comes as it closes finds no player.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // PlaybackManager is itself the focus listener, and closing abandons focus with it.
        assertEquals(player(), shadowOf(audio).getLastAbandonedAudioFocusListener());
        // A transient duck delivered after close reaches a manager with no active player. It must
        // return without throwing, or the test fails here.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // A new process shows the song saved on close.
        Field instance = PlaybackManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Clearing the cached song forces the new activity to load the song saved on close from
        // storage.
        SortPreferences.currentSong = null;
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Bells at Dawn - Lim Sophea", ((TextView) again.findViewById(R.id.txt_playesongname)).getText().toString());
        again.findViewById(R.id.bottombar_play).performClick();
        waitFor("the restored song playing", () -> player().mediaPlayer.isPlaying());
        assertEquals("1005", player().getCurrentSong().getId());
        // A restored song streams from the server's music folder joined with its stored path.
        assertEquals(DataSource.toDataSource("http://songs.example/web/assets/music/" + player().getCurrentSong().getPath()),
                shadowOf(player().mediaPlayer).getDataSource());
    }

    @Test
    public void mediaButtonsAndUnpluggedHeadphonesActOnThePlayer() throws Exception {
        start();
        // Row 0 is playing, so the next key below must move to 1005 on row 1.
        row(homeList(main), 0).performClick();
        waitFor("playing", () -> player().mediaPlayer.isPlaying());
        // Each key goes to the receiver as an explicit broadcast. mediaKey idles 100 ms, so the
        // player state can be checked right away.
        mediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.ACTION_DOWN);
        assertFalse(player().mediaPlayer.isPlaying());
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_DOWN);
        assertTrue(player().mediaPlayer.isPlaying());
        // The key-up half of a press does nothing more.
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_UP);
        assertTrue(player().mediaPlayer.isPlaying());
        // A second key-down toggles again. Each press toggles only on its down half.
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_DOWN);
        assertFalse(player().mediaPlayer.isPlaying());
        mediaKey(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_DOWN);
        waitFor("the next song", () -> "1005".equals(player().getCurrentSong().getId()) && player().mediaPlayer.isPlaying());

        // Unplugged headphones arrive as the noisy broadcast, which must pause and leave the
        // player idle.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY).setClass(app, MusicPlayerReceiver.class));
        idle(100);
        assertTrue(player().isIdle());
        assertFalse(player().mediaPlayer.isPlaying());
    }

    @Test
    public void aOneSongQueueRepeatsItsSongWithRepeatOn() throws Exception {
        start();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // "Rain" matches exactly one song, so the search result list holds a one-song queue.
        CatalogueScreensTest.searchView(search.findViewById(R.id.toolbar)).setQuery("Rain", false);
        RecyclerView results = search.findViewById(R.id.recyclerview_grid);
        waitFor("the match", () -> results.getAdapter().getItemCount() == 1);
        // Repeat is turned on from the search screen's own button before the tap.
        search.findViewById(R.id.btn_toggle).performClick();
        row(results, 0).performClick();
        waitFor("playing", () -> player().mediaPlayer.isPlaying());
        idle(181000);
        // The null check covers the moment between releasing the finished player and making the
        // next one.
        waitFor("the song again", () -> player().mediaPlayer != null && player().mediaPlayer.isPlaying());
    }

    @Test
    public void anUnreachableSongLeavesThePlayerIdleAndPlaysOnceReachable() throws Exception {
        start();
        // setDataSource on song 1005's stream URL now throws the IOException, so preparing the
        // tapped song fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://songs.example/web/assets/music/2019/music_1005.mp3"),
                new IOException("unreachable"));
        row(homeList(main), 1).performClick();
        idle(500);
        assertTrue(player().isIdle());
        // The reset clears all of ShadowMediaPlayer's static state, and decodeStreams() from the
        // base class is then run again before the retry.
        ShadowMediaPlayer.resetStaticState();
        decodeStreams();
        // The play button retries the song left in the panel, which now prepares and plays.
        main.findViewById(R.id.bottombar_play).performClick();
        waitFor("playing", () -> player().mediaPlayer.isPlaying());
    }

    @Test
    public void songWithAnEmptyPathIsRefused() throws Exception {
        start();
        // The catalogue sync stored this marker. saveMusic is given the same marker, so the new
        // row joins the current catalogue.
        String marker = SortPreferences.getString(main, "status_update_music");
        BackupStore.newInstance(main).saveMusic(new JSONArray("[{\"id\":\"1099\",\"music_title\":\"No File\","
                + "\"metadata_id\":\"101\",\"singer_id\":\"11\",\"server_id\":\"1\",\"music_path\":\"\","
                + "\"post_date\":\"2019-07-01 10:00:00\",\"music_view\":\"0\",\"status\":\"1\",\"isNew\":\"0\"}]"), marker);
        // The new row has no file path, and it lands on top of the list as the fourth row.
        waitFor("the new row", () -> homeList(main).getAdapter().getItemCount() == 4);
        assertEquals("No File - Sok Dara", ((TextView) row(homeList(main), 0).findViewById(R.id.list_title)).getText().toString());
        row(homeList(main), 0).performClick();
        idle(500);
        assertNull(player().getCurrentSong());
        assertFalse(player().mediaPlayer.isPlaying());
        // A refused song must not start MusicPlayerService either.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void backCollapsesThePanelThenAsksAgainBeforeLeavingAndUpOpensTheDrawer() throws Exception {
        start();
        // A tap on the collapsed panel's top view expands it. frames() lets the slide finish
        // before the state is read.
        main.findViewById(R.id.slidepanelchildtwo_topviewone).performClick();
        frames();
        assertEquals(PanelState.EXPANDED, main.slidingLayout.getPanelState());
        assertEquals(View.VISIBLE, main.findViewById(R.id.slidepanelchildtwo_topviewtwo).getVisibility());
        main.onBackPressed();
        frames();
        assertEquals(PanelState.COLLAPSED, main.slidingLayout.getPanelState());
        // A back press that only collapses the panel shows no exit toast.
        assertNull(ShadowToast.getLatestToast());

        main.findViewById(R.id.slidepanelchildtwo_topviewone).performClick();
        frames();
        // With the panel expanded, up collapses it and leaves the drawer shut. Only a second up,
        // with the panel collapsed, opens the drawer.
        upButton().performClick();
        frames();
        assertEquals(PanelState.COLLAPSED, main.slidingLayout.getPanelState());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        upButton().performClick();
        frames();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // With the drawer open, back still starts the exit prompt.
        main.onBackPressed();
        assertEquals(main.getString(R.string.closeApp), ShadowToast.getTextOfLatestToast().toString());
        // Waits 1.6 s, long enough that the next press counts as a first press again and shows a
        // second toast instead of leaving.
        idle(1600);
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // A press soon after the second toast leaves. The activity finishes and sends the user to
        // the home screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    // ---- helpers: the app as a user drives it ----

    private void start() throws Exception {
        // setup() runs the activity through create, start, resume and visible, so its views and
        // the sync start here.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sync stores a non-empty music marker once it has finished.
        waitFor("the catalogue sync", () -> !SortPreferences.getString(main, "status_update_music").isEmpty());
        waitFor("the home list", () -> homeList(main) != null && homeList(main).getAdapter().getItemCount() == 3);
        // Lets the home screen finish the work it does after the list fills, before any test taps.
        idle(800);
    }

    private static PlaybackManager player() {
        // Each call fetches the singleton again, so checks after a simulated restart see the new
        // instance.
        return PlaybackManager.getInstance();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private Notification notification() {
        // Lets a pending repost of the notification happen before reading it.
        idle(100);
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The service keeps exactly one notification. A second one would mean it posted instead of
        // replacing.
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** A button of the posted notification's expanded layout, as the notification shade shows it. */
    private View button(int id) {
        // The layout is inflated afresh on each call from the latest notification, so each click
        // goes through the current RemoteViews and reflects the last repost.
        return notification().bigContentView.apply(app, new FrameLayout(app)).findViewById(id);
    }

    private void mediaKey(int keyCode, int action) {
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, MusicPlayerReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        // Gives the receiver and the player 100 ms to act on the key.
        idle(100);
    }

    private View upButton() {
        // The toolbar lives in the fragment tagged "HomeFragment". Its navigation button is the
        // ImageButton whose drawable is the navigation icon.
        Toolbar toolbar = main.getSupportFragmentManager().findFragmentByTag("HomeFragment").getView().findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                return child;
            }
        }
        // Returns null when no child matches, and the caller's click would then throw.
        return null;
    }

    /** Draws the window frame by frame, as the display does, so that slides and drawers settle. */
    private void frames() {
        // The bitmap only gives draw() a target. Its 10×10 size doesn't matter, since the point is
        // running the draw passes.
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // 40 frames of 16 ms come to about 640 ms of drawing, enough for the panel slide and
        // drawer animations to settle.
        for (int i = 0; i < 40; i++) {
            main.getWindow().getDecorView().draw(new Canvas(bitmap));
            idle(16);
        }
    }
}
