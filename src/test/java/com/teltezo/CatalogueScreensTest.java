/*
 * Drives the catalogue screens from start to finish. Each test waits for the first sync from the
 * server, starts MainActivity, and reaches a screen through the home fragment, the drawer or a
 * start action. It then compares the bound row texts with the catalogue that the sync stored.
 * Every step follows the same pattern: act on a view or menu, then run the main looper with idle
 * or waitFor so that posted work and background loads land before the check. An intent that a tap
 * starts is read back and fed to a newly built activity, which checks the next screen.
 */
package com.teltezo;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.teltezo.activities.ListAlbumsActivity;
import com.teltezo.activities.ListSongDetailsActivity;
import com.teltezo.activities.MainActivity;
import com.teltezo.activities.SearchActivity;
import com.teltezo.database.BackupStore;
import com.teltezo.manager.PlaybackManager;
import com.teltezo.manager.SortPreferences;
import com.teltezo.pheaktraty.teltezo.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 to 7 and 15: the home tabs, new albums, singers, productions, Khmer radio, song search. */
public class CatalogueScreensTest extends AppTestBase {

    /**
     * The first tab's order is checked before any tap, so the positions used below name known
     * songs.
     */
    @Test
    public void homeTabsListTheStoreAndPlayPauseAndOpenTheSongMenu() throws Exception {
        // A null action gives MainActivity no navigate_ action, and the home fragment found next
        // is the screen it shows.
        MainActivity main = start(null);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        // Index 0 picks the pager's first tab fragment. The list is fetched once and polled,
        // because its rows arrive after the fragment is created.
        RecyclerView list = list(home, 0);
        List<String> latest = Arrays.asList("Morning Rain - Sok Dara", "Bells at Dawn - Lim Sophea", "Neon Street - Sok Dara");
        // Both lists are compared in order, so an ordering change in the store fails here as well
        // as a missing row.
        waitFor("the first tab", () -> latest.equals(rows(list, R.id.list_title)));

        // Tapping row 1 plays that song with the whole tab as the queue: the current song is id
        // 1005, the playlist holds the tab's 3 songs, and queueIndex is 1, the tapped position.
        row(list, 1).performClick();
        PlaybackManager player = PlaybackManager.getInstance();
        assertEquals("1005", player.getCurrentSong().getId());
        assertEquals(3, SortPreferences.playlist.size());
        assertEquals(1, player.queueIndex);
        // Playback starts asynchronously, so isPlaying is polled rather than asserted right after
        // the tap.
        waitFor("playing", () -> player.mediaPlayer.isPlaying());
        // A second tap on the row that is playing pauses it, leaving the player idle and not
        // playing.
        row(list, 1).performClick();
        assertTrue(player.isIdle());
        assertTrue(!player.mediaPlayer.isPlaying());

        // The row's buttonImage opens the song menu as an AlertDialog, which is read back as the
        // latest dialog shown.
        row(list, 2).findViewById(R.id.buttonImage).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(menu.isShowing());

        // new songs (1010 deleted by the sync), isNew 3 (1008 deleted), isNew 2, most viewed
        String[][] tabs = {{"Monsoon Road - Meas Sokha", "Sweet Memories - Chan Sreymom", "Waiting For You - Chan Sreymom"},
                {"Paddy Field Song - Keo Vannak", "Lotus Heart - Sok Dara"},
                {"River Wind - Keo Vannak", "Harvest Dance - Keo Vannak"}};
        // Tabs 1 to 3 are compared with tabs[t - 1], so tab 2 expects the two titles of tabs[1].
        // Tab 4 has no fixed list and only needs exactly 10 rows.
        for (int t = 1; t <= 4; t++) {
            tab(home, t);
            RecyclerView tabList = list(home, t);
            // A null expected list marks tab 4, which the lambda then checks by row count alone.
            List<String> expected = t < 4 ? Arrays.asList(tabs[t - 1]) : null;
            waitFor("tab " + t, () -> expected == null ? rows(tabList, R.id.list_title).size() == 10
                    : expected.equals(rows(tabList, R.id.list_title)));
        }
    }

    /**
     * Checks that every tab drops its rows once their songs are deleted, and that a song with an
     * empty view count still binds.
     */
    @Test
    public void homeListsLetGoOfDroppedSongsAndShowASongWithNoViewCount() throws Exception {
        MainActivity main = start(null);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        tab(home, 2);
        // Every tab must show rows before the deletions, so the zero counts below come from the
        // deletions and not from lists that are still loading.
        for (int t = 0; t <= 4; t++) {
            RecyclerView tabList = list(home, t);
            waitFor("tab " + t, () -> !rows(tabList, R.id.list_title).isEmpty());
        }
        // A sync drops every song: no tab keeps a row whose tap would read past its results.
        for (int id = 1001; id <= 1012; id++) {
            // Each delete goes through a new BackupStore, as a sync would, so the tabs learn of it
            // only through the store.
            BackupStore.newInstance(main).deleteMusic(String.valueOf(id));
        }
        // Gives the lists time on the main looper to react to the twelve deletions before they are
        // counted.
        idle(100);
        for (int t = 0; t <= 4; t++) {
            RecyclerView tabList = list(home, t);
            // A fresh layout makes the child count follow the adapter; without it the views bound
            // before the deletions would still be counted.
            layOut(tabList);
            assertEquals("rows left on tab " + t, 0, tabList.getChildCount());
        }

        // The song is saved with the current status_update_music marker and an empty music_view
        // field.
        BackupStore.newInstance(main).saveMusic(new JSONArray("[{\"id\": \"1020\", \"music_title\": \"Quiet Song\","
                + " \"isNew\": \"0\", \"status\": \"1\", \"music_view\": \"\"}]"),
                SortPreferences.getString(main, "status_update_music"));
        // The list is fetched again on each poll, and its one row must show an empty page-view
        // text rather than fail to bind.
        waitFor("the song with no view count", () -> rows(list(home, 0), R.id.list_pageview).equals(Arrays.asList("")));
    }

    /**
     * Checks the new-albums screen: its three tabs, a case-insensitive search, and the intent that
     * opens an album's songs.
     */
    @Test
    public void newAlbumsTabsSearchAndOpenAnAlbum() throws Exception {
        MainActivity main = start(null);
        Fragment screen = drawer(main, R.id.nav_newalbums);
        RecyclerView grid = list(screen, 0);
        List<String> all = Arrays.asList("Monsoon Stories", "City Nights", "Rainy Season Songs", "Temple Bells",
                "Moonlight Over Mekong", "Village Festival");
        // Albums are listed in this fixed order, and row 3 below relies on it being "Temple
        // Bells".
        waitFor("all albums", () -> all.equals(rows(grid, R.id.line1)));
        // A lowercase query matches a capitalised title, so the search ignores case.
        search(screen, "temple");
        waitFor("the search", () -> rows(grid, R.id.line1).equals(Arrays.asList("Temple Bells")));
        // A query of a single space brings the full list back, so blank input counts as no search.
        search(screen, " ");
        waitFor("the list back", () -> all.equals(rows(grid, R.id.line1)));

        // Row 3 of the restored list is "Temple Bells", whose extras are checked below.
        row(grid, 3).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ListSongDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("103", open.getStringExtra("id"));
        // tagfor is 1 for an album here, and 2 for a singer in the next test.
        assertEquals(1L, open.getLongExtra("tagfor", -1));
        assertEquals("Temple Bells", open.getStringExtra("albumname"));
        assertEquals("http://media.example/site/assets/images/music/album_103.jpg", open.getStringExtra("imagedisplay"));
        // songsOf opens the song screen from this same intent, so the extras above are what that
        // screen reads.
        songsOf(open, "Bells at Dawn - Lim Sophea", "Waiting For You - Chan Sreymom");

        tab(screen, 1);
        // The tab lists are fetched inside the lambda because each tab's fragment exists only
        // after tab() selects it.
        waitFor("production 47", () -> rows(list(screen, 1), R.id.line1).equals(Arrays.asList("Rainy Season Songs", "Moonlight Over Mekong")));
        tab(screen, 2);
        waitFor("new albums", () -> rows(list(screen, 2), R.id.line1).equals(Arrays.asList("Monsoon Stories", "City Nights", "Rainy Season Songs", "Temple Bells")));
    }

    /**
     * Checks the singers screen: its two tabs, an uppercase search, and the intent that opens a
     * singer's songs.
     */
    @Test
    public void singersTabsSearchAndOpenASinger() throws Exception {
        MainActivity main = start(null);
        Fragment screen = drawer(main, R.id.nav_newsinger);
        RecyclerView grid = list(screen, 0);
        waitFor("singers", () -> rows(grid, R.id.line1).equals(Arrays.asList("Keo Vannak", "Lim Sophea")));
        // The query is uppercase while the name is not, which again shows that matching ignores
        // case.
        search(screen, "KEO");
        waitFor("the search", () -> rows(grid, R.id.line1).equals(Arrays.asList("Keo Vannak")));

        row(grid, 0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("13", open.getStringExtra("id"));
        assertEquals(2L, open.getLongExtra("tagfor", -1));
        assertEquals("http://media.example/site/assets/images/singer/singer_13.jpg", open.getStringExtra("imagedisplay"));
        BackupStore.newInstance(main).deleteAlbum("104"); // a sync drops the album of one of its songs
        // All three songs are still expected after the deletion, so a song stays on a singer's
        // list when its album is gone.
        songsOf(open, "River Wind - Keo Vannak", "Harvest Dance - Keo Vannak", "Paddy Field Song - Keo Vannak");

        tab(screen, 1);
        waitFor("new singers", () -> rows(list(screen, 1), R.id.line1).equals(Arrays.asList("Sok Dara", "Chan Sreymom", "Meas Sokha")));
    }

    /**
     * Checks that the productions screen keeps its z-a sort through a search and in a new
     * MainActivity, and that a production opens its albums.
     */
    @Test
    public void productionsSortIsRememberedAndAProductionOpensItsAlbums() throws Exception {
        MainActivity main = start(null);
        Fragment screen = drawer(main, R.id.nav_production);
        RecyclerView grid = list(screen, 0);
        List<String> az = Arrays.asList("Mekong Records", "Golden Lotus Music", "Blue River Studio", "Sunrise Production");
        List<String> za = new ArrayList<>(az);
        java.util.Collections.reverse(za);
        waitFor("productions", () -> az.equals(rows(grid, R.id.line1)));
        menu(screen, R.id.menu_sort_by_za);
        // The z-a order is the exact reverse of a-z, built above from the same list.
        waitFor("z-a", () -> za.equals(rows(grid, R.id.line1)));
        search(screen, "mekong");
        waitFor("the search", () -> rows(grid, R.id.line1).equals(Arrays.asList("Mekong Records")));
        // Clearing the query restores the full list in the chosen z-a order, not in the default
        // one.
        search(screen, "");
        waitFor("z-a kept after the search", () -> za.equals(rows(grid, R.id.line1)));

        // A second MainActivity started on navigate_all_production shows z-a at once, so the sort
        // outlives the activity instance.
        Fragment again = screenOf(start("navigate_all_production"));
        waitFor("z-a remembered", () -> za.equals(rows(list(again, 0), R.id.line1)));

        // Under z-a, index 3 is the last entry, "Mekong Records", which was az[0]. The extras then
        // carry its id 12 and name.
        row(grid, 3).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ListAlbumsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("12", open.getStringExtra("id"));
        assertEquals("Mekong Records", open.getStringExtra("albumname"));
        // ListAlbumsActivity is built from the captured intent and has its own toolbar search.
        ListAlbumsActivity albums = Robolectric.buildActivity(ListAlbumsActivity.class, open).setup().get();
        RecyclerView albumGrid = albums.findViewById(R.id.recyclerview_grid);
        waitFor("its albums", () -> rows(albumGrid, R.id.line1).equals(Arrays.asList("Temple Bells", "City Nights")));
        searchView((Toolbar) albums.findViewById(R.id.toolbar)).setQuery("city", false);
        waitFor("the album search", () -> rows(albumGrid, R.id.line1).equals(Arrays.asList("City Nights")));
        // After the "city" search, row 0 is "City Nights", and it opens song list 105.
        row(albumGrid, 0).performClick();
        Intent songs = shadowOf(albums).getNextStartedActivity();
        assertEquals("105", songs.getStringExtra("id"));
        songsOf(songs, "Neon Street - Sok Dara");
    }

    /**
     * Checks that a radio tap plays that station with all stations as the queue, that a second tap
     * pauses it, and that the sort is remembered.
     */
    @Test
    public void radioPlaysTheTappedStationPausesItAndRemembersTheSort() throws Exception {
        MainActivity main = start(null);
        Fragment screen = drawer(main, R.id.nav_radio);
        RecyclerView grid = list(screen, 0);
        List<String> az = Arrays.asList("Radio Phnom Penh 96", "Angkor FM 103", "Mekong Live 88", "Tonle Sap FM 99");
        List<String> za = new ArrayList<>(az);
        java.util.Collections.reverse(za);
        waitFor("stations", () -> az.equals(rows(grid, R.id.line1)));
        menu(screen, R.id.menu_sort_by_za);
        waitFor("z-a", () -> za.equals(rows(grid, R.id.line1)));

        // Under z-a, row 1 is the second entry of the reversed list. Its stream URL is the current
        // song's path and the MediaPlayer's data source.
        row(grid, 1).performClick();
        PlaybackManager player = PlaybackManager.getInstance();
        assertEquals("http://songs.example/radio/stream_3.mp3", player.getCurrentSong().getPath());
        assertEquals(DataSource.toDataSource("http://songs.example/radio/stream_3.mp3"),
                shadowOf(player.mediaPlayer).getDataSource());
        // All 4 stations become the queue, not just the tapped one.
        assertEquals(4, SortPreferences.playlist.size());
        waitFor("playing", () -> player.mediaPlayer.isPlaying());
        row(grid, 1).performClick();
        assertTrue(player.isIdle());

        search(screen, "angkor");
        waitFor("the search", () -> rows(grid, R.id.line1).equals(Arrays.asList("Angkor FM 103")));
        // Row 0 of the filtered list is the only match, so the station played comes from the
        // filtered list and not from row 0 of the full one.
        row(grid, 0).performClick();
        assertEquals("http://songs.example/radio/stream_2.mp3", player.getCurrentSong().getPath());
        search(screen, "");
        waitFor("z-a kept after the search", () -> za.equals(rows(grid, R.id.line1)));

        // A new MainActivity started on navigate_all_radio shows z-a again.
        Fragment again = screenOf(start("navigate_all_radio"));
        waitFor("z-a remembered", () -> za.equals(rows(list(again, 0), R.id.line1)));
    }

    /**
     * Checks that song search opens from home, plays and shows a menu for a match, stays empty
     * when the field is cleared, and shows the empty view when nothing matches.
     */
    @Test
    public void songSearchFromHomeListsMatchesOrTheEmptyView() throws Exception {
        Fragment home = start(null).getSupportFragmentManager().findFragmentByTag("HomeFragment");
        // The home search action starts SearchActivity instead of filtering in place.
        menu(home, R.id.action_searchview);
        Intent open = shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        View empty = search.findViewById(R.id.display_emptydata);
        RecyclerView list = search.findViewById(R.id.recyclerview_grid);
        SearchView box = searchView(search.findViewById(R.id.toolbar));

        box.setQuery("Rain", false);
        // Only titles containing "Rain" match, and the empty view is hidden while there are
        // results.
        waitFor("a match", () -> rows(list, R.id.list_title).equals(Arrays.asList("Morning Rain - Sok Dara")));
        assertEquals(View.GONE, empty.getVisibility());
        row(list, 0).performClick();
        assertEquals("1001", PlaybackManager.getInstance().getCurrentSong().getId());
        row(list, 0).findViewById(R.id.buttonImage).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // A cleared field keeps the list empty when a sync's deletion lands afterwards.
        box.setQuery("", false);
        // The deletion lands while the field is empty, and the adapter must stay at 0 items.
        BackupStore.newInstance(search).deleteMusic("1002");
        idle(100);
        assertEquals(0, list.getAdapter().getItemCount());

        box.setQuery("Thunder", false);
        // "Thunder" matches no song, so the adapter empties and the empty view becomes visible.
        waitFor("no match", () -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    /** Starts MainActivity once the first sync has landed (each table's marker stored). */
    static MainActivity start(String action) throws Exception {
        // The sync must land first so the screens open on a filled store.
        firstSync();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(action)).setup().get();
        // OtherJobsTest.drawer notes that the drawer listener is set 700 ms after start; 800 ms
        // covers that for callers of this file's drawer.
        idle(800);
        return main;
    }

    /**
     * Relies on start having run the looper past the listener delay: it taps the item at once,
     * then waits 500 ms for the screen to open.
     */
    static Fragment drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle(500);
        return screenOf(main);
    }

    static Fragment screenOf(AppCompatActivity main) {
        // Every drawer screen is placed in the R.id.fragment container, so this returns whichever
        // is showing.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    static void tab(Fragment screen, int index) {
        ((TabLayout) screen.getView().findViewById(R.id.tabs)).getTabAt(index).select();
        // Selecting a tab lets the pager create or attach that tab's fragment before list() looks
        // it up.
        idle(100);
    }

    /** The list of the screen, or of its tab number index when it has tabs. */
    static RecyclerView list(Fragment screen, int index) {
        // Screens without a TabLayout hold a single grid, so the index is ignored for them.
        View tabs = screen.getView().findViewById(R.id.tabs);
        if (tabs == null) {
            return screen.getView().findViewById(R.id.recyclerview_grid);
        }
        // FragmentPagerAdapter tags each page fragment "android:switcher:" + pager id + ":" +
        // position. For example, index 1 finds the second tab, and a tab not yet created throws
        // here.
        String tag = "android:switcher:" + R.id.pager + ":" + index;
        return screen.getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.recyclerview_list);
    }

    static SearchView searchView(Toolbar toolbar) {
        // The toolbar menu is inflated through the looper, so a short idle comes before the action
        // view is read.
        idle(10);
        return (SearchView) toolbar.getMenu().findItem(R.id.action_searchview).getActionView();
    }

    static void search(Fragment screen, String text) {
        // Passing false updates the query without submitting it, so the filter reacts to the text
        // change alone.
        searchView(screen.getView().findViewById(R.id.toolbar)).setQuery(text, false);
    }

    static void menu(Fragment screen, int item) {
        // Same short idle as in searchView, so the menu item exists before it is triggered.
        idle(10);
        ((Toolbar) screen.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    /** Opens the song list an intent names and checks the rows it shows. */
    static void songsOf(Intent open, String... titles) throws Exception {
        // The screen is built from the intent unchanged, so its title and list come only from the
        // extras checked by the caller.
        ListSongDetailsActivity songs = Robolectric.buildActivity(ListSongDetailsActivity.class, open).setup().get();
        // The collapsing toolbar's title must equal the albumname extra.
        assertEquals(open.getStringExtra("albumname"), ((CollapsingToolbarLayout) songs.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        RecyclerView list = songs.findViewById(R.id.recyclerview);
        waitFor("the songs", () -> Arrays.asList(titles).equals(rows(list, R.id.list_title)));
    }

    /** The text of each row, after laying the list out tall enough to bind every row. */
    static List<String> rows(RecyclerView list, int textId) {
        // Rows are read in adapter order. Each row() call lays the list out again, so every
        // position is bound when it is read.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        }
        return out;
    }
}
