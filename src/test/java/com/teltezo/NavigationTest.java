/*
 * Checks which screen MainActivity puts in its fragment container: for each start action, after a
 * drawer pick, and when the app comes back from the background. It also checks the two drawer
 * items that open outside pages. It borrows start, drawer and idle from OtherJobsTest, and calls
 * firstSync first so every screen opens on a synced store.
 */
package com.teltezo;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;

import com.teltezo.activities.MainActivity;
import com.teltezo.fragments.AllProductionFragment;
import com.teltezo.fragments.AllSingerFragment;
import com.teltezo.fragments.DownloadedSongsFragment;
import com.teltezo.fragments.KhmerRadioFragment;
import com.teltezo.fragments.LibraryFragment;
import com.teltezo.fragments.NewAlbumsFragment;
import com.teltezo.fragments.PlaylistFragment;
import com.teltezo.fragments.RequestSongFragment;
import com.teltezo.fragments.SettingFragment;
import com.teltezo.pheaktraty.teltezo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTestBase {

    @Test
    public void eachNavigateActionOpensItsScreen() throws Exception {
        // Each action is paired by index with the fragment class in screens, and the action is the
        // failure message, so a wrong screen names its action.
        String[] actions = {"navigate_library", "navigate_new_albums", "navigate_all_song",
                "navigate_all_production", "navigate_all_playlist", "navigate_all_download",
                "navigate_all_radio", "navigate_all_request", "navigate_all_setting"};
        Class<?>[] screens = {LibraryFragment.class, NewAlbumsFragment.class, AllSingerFragment.class,
                AllProductionFragment.class, PlaylistFragment.class, DownloadedSongsFragment.class,
                KhmerRadioFragment.class, RequestSongFragment.class, SettingFragment.class};
        firstSync();
        for (int i = 0; i < actions.length; i++) {
            // A new MainActivity is built for each action, and only its own container is read.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(actions[i])).setup().get();
            OtherJobsTest.idle(100);
            Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.fragment);
            assertEquals(actions[i], screens[i], screen.getClass());
        }
    }

    @Test
    public void libraryAfterAStartActionShowsTheHomeScreenWithItsToolbar() throws Exception {
        firstSync();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent("navigate_all_radio")).setup().get();
        // drawer waits past the listener delay before tapping, so the library pick is not lost.
        OtherJobsTest.drawer(main, R.id.nav_library);
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertEquals(LibraryFragment.class, screen.getClass());
        // isShown is true only when the toolbar and all its ancestors are visible, so the home
        // toolbar must be showing after the radio start.
        assertTrue(screen.getView().findViewById(R.id.toolbar).isShown());
    }

    /** A screen picked just before the app goes to the background opens when it comes back. */
    @Test
    public void aScreenPickedAsTheAppLeavesOpensOnReturn() throws Exception {
        firstSync();
        // The controller is kept so the activity can be paused, stopped and resumed in place.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent("navigate_all_radio")).setup();
        NavigationView nav = controller.get().findViewById(R.id.nav_view);
        OtherJobsTest.idle(800);
        for (int item : new int[]{R.id.nav_newsinger, R.id.nav_library}) {
            // The activity is paused and stopped right after the pick, before the screen's delayed
            // open can run while it is in front.
            nav.getMenu().performIdentifierAction(item, 0);
            controller.pause().stop().saveInstanceState(new Bundle());
            // The looper runs while the activity is stopped, so the pending open must survive the
            // background.
            OtherJobsTest.idle(400);
            controller.start().resume();
            OtherJobsTest.idle(100);
        }
        Fragment screen = controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Library was picked last, so it and not the singers screen must be showing.
        assertEquals(LibraryFragment.class, screen.getClass());
    }

    @Test
    public void rateAppOpensTheStoreAndFacebookFallsBackToItsWebPage() throws Exception {
        MainActivity main = OtherJobsTest.start();
        OtherJobsTest.drawer(main, R.id.nav_rateapp);
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The store link is built from the app's own package name.
        assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());

        OtherJobsTest.drawer(main, R.id.nav_facebookpage);
        // Only the web prefix is checked, since the started intent is the web page and not an app
        // link.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/"));
    }
}
