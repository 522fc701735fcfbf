package com.teltezo;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teltezo.activities.MainActivity;

import com.teltezo.manager.SortPreferences;
import com.teltezo.pheaktraty.teltezo.R;
import com.teltezo.stubserver.HostRedirect;
import com.teltezo.ui.fragments.SongTabOne;
import com.teltezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test in the app as it starts under Robolectric, with the stand-in server up on
 * 127.0.0.1 and the app's fixed host names pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start();
        }
        HostRedirect.install(server.port());
    }

    @Before
    public void decodeStreams() {
        // A device decodes any stream it is given; under Robolectric media info stands for that.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // A new device player with no source answers a zero duration instead of throwing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("none"), new ShadowMediaPlayer.MediaInfo(0, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.doSetDataSource(DataSource.toDataSource("none")));
    }

    /**
     * Robolectric keeps one class loader for all tests, so the app's static state would outlive the
     * process start that each test stands for: it is put back as a new process has it.
     */
    @After
    public void resetProcessState() throws Exception {
        for (String name : new String[]{"database.PlaylistStore", "manager.SongActionManager",
                "manager.EventManager", "manager.PlaybackManager", "config.ContentType",
                "database2.DatabaseManager"}) {
            setStatic("com.teltezo." + name, "instance", null);
        }
        setStatic("com.teltezo.database2.DatabaseManager", "dbHelper", null);
        setStatic("com.teltezo.manager.PlaybackManager", "shuffle", false);
        setStatic("com.teltezo.manager.PlaybackManager", "repeatMode", 0);
        setStatic("com.teltezo.manager.SortPreferences", "currentSong", null);
        setStatic("com.teltezo.manager.SortPreferences", "playlist", null);
        setStatic("com.teltezo.manager.SortPreferences", "currentIndex", 0);
        setStatic("com.teltezo.activities.SplashScreenActivity", "splashShown", false);
        setStatic("com.teltezo.activities.MainActivity", "interstitialAd", null);
        setStatic("com.teltezo.ApplicationPlayer", "initialized", false);
        setStatic("com.teltezo.ApplicationPlayer", "cachedState", null);
        setStatic("com.google.firebase.iid.FirebaseInstanceId", "instance", null);
        setStatic("io.realm.RealmStore", "mainHandler", null);
    }

    private static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Runs the main looper, its clock kept about in step with the background threads, until the
     * condition holds.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the first sync to land: each table's marker stored. */
    protected static void firstSync() throws Exception {
        waitFor("the first sync", () -> {
            for (String table : new String[]{"albums", "music", "production", "singer", "delete", "radio"}) {
                if (SortPreferences.getString(RuntimeEnvironment.getApplication(), "status_update_" + table).isEmpty()) {
                    return false;
                }
            }
            return true;
        });
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The home screen's first tab list. */
    static RecyclerView homeList(MainActivity main) {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof SongTabOne && f.getView() != null) {
                return f.getView().findViewById(R.id.recyclerview_list);
            }
        }
        return null;
    }

    /** A row of the list, after laying the list out tall enough to bind every row. */
    static View row(RecyclerView list, int position) {
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays the list out tall enough to bind every row. */
    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }
}
