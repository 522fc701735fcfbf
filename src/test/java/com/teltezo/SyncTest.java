/*
 * Tests the catalogue sync against the test server held by AppTestBase. Each test first waits
 * until the start-up sync has stored the server's revision under all six marker keys in
 * SortPreferences. It then checks BackupStore rows, the form the server last received and the
 * markers. Later tests run SyncManager.startSync again in three ways: with the stored markers sent
 * back, with a server answer that carries a bad deletion row, and with markers cleared to force a
 * full sync. A fourth case is an offline app where no sync may reach the server.
 */
package com.teltezo;

import android.content.Context;
import android.net.ConnectivityManager;

import com.teltezo.database.BackupStore;
import com.teltezo.database.SyncManager;
import com.teltezo.manager.SortPreferences;
import com.teltezo.model.SongArtist;
import com.teltezo.model.SongLyric;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the catalogue sync that ApplicationPlayer starts. */
public class SyncTest extends AppTestBase {
    /**
     * The preference keys the sync stores its revision markers under; each test checks them by
     * these names.
     */
    private static final String[] MARKERS = {"status_update_albums", "status_update_music",
            "status_update_production", "status_update_singer", "status_update_delete", "status_update_radio"};

    /** Waits for the sync of the app's start to store every table's marker. */
    private static Context awaitStartSync() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The server's revision is read once, so the start sync counts as done only when every
        // marker equals this value.
        String rev = String.valueOf(server.revision());
        waitFor("the start sync", () -> {
            for (String m : MARKERS) {
                // A marker that is empty, missing or older fails the equals, so the wait goes on.
                if (!rev.equals(SortPreferences.getString(ctx, m))) return false;
            }
            return true;
        });
        return ctx;
    }

    @Test
    public void startSyncSavesServerRowsAndMarkers() throws Exception {
        Context ctx = awaitStartSync();
        assertTrue(server.issuedTokens().contains(ApplicationPlayer.cachedState));
        // On a fresh start the music marker is sent empty, which asks for every row.
        assertEquals("", server.lastSyncForm().get("status_update_music"));

        BackupStore store = BackupStore.newInstance(ctx);
        // The offline test finds 2315 here, so 2400 shows that the server's row replaced the
        // bundled one.
        assertEquals("2400", store.findMusic("1001").getView());
        assertEquals("Monsoon Road", store.findMusic("1011").getTitle());
        assertEquals("Monsoon Stories", store.findAlbum("106").getTitle());
        assertEquals("Meas Sokha", store.findSinger("15").getName());
        // A missing row comes back as an object with a null id. The bundled data holds 1008 (see
        // the offline test), so the sync removed it.
        assertNull(store.findMusic("1008").getId());
        assertNull(store.findMusic("1010").getId());
        List<String> ids = new ArrayList<>();
        // The first callback is ignored; the ids are collected from the second, radios first and
        // then productions.
        store.queryRadios(false, r -> { }, rows -> { for (SongArtist a : rows) ids.add(a.getId()); });
        store.queryProductions(false, r -> { }, rows -> { for (SongLyric p : rows) ids.add(p.getId()); });
        assertEquals("[1, 2, 3, 4, 12, 23, 24, 47]", ids.toString());
    }

    @Test
    public void laterSyncSendsMarkersAndGetsOnlyLaterChangesAndDeletions() throws Exception {
        Context ctx = awaitStartSync();
        String first = SortPreferences.getString(ctx, "status_update_music");
        BackupStore store = BackupStore.newInstance(ctx);
        // Gone here only: a sync that asked for everything again would bring it back.
        store.deleteMusic("1002");
        // Because server is static and shared by every test, the finally block deletes row 2001 if
        // the test fails before its own deletion.
        boolean deleted = false;
        try {
            // addRow returns the new revision, which the music marker must reach when the second
            // sync is done.
            int added = server.addRow("music", "{\"id\":\"2001\",\"music_title\":\"Late Song\",\"metadata_id\":\"106\","
                    + "\"singer_id\":\"15\",\"production_id\":\"24\",\"status\":\"1\",\"isNew\":\"1\"}");
            SyncManager.newInstance(ctx).startSync();
            waitFor("the second sync", () -> String.valueOf(added).equals(SortPreferences.getString(ctx, "status_update_music")));
            for (String m : MARKERS) {
                // Every marker sent must be the first sync's revision, which asks only for later
                // changes.
                assertEquals(m, first, server.lastSyncForm().get(m));
            }
            assertEquals("Late Song", store.findMusic("2001").getTitle());
            assertNull(store.findMusic("1002").getId());
            // Only the music table changed, so the albums marker keeps the first revision.
            assertEquals(first, SortPreferences.getString(ctx, "status_update_albums"));

            int removal = server.addDeletion("music", "2001");
            deleted = true;
            SyncManager.newInstance(ctx).startSync();
            waitFor("the deletion", () -> String.valueOf(removal).equals(SortPreferences.getString(ctx, "status_update_delete")));
            assertNull(store.findMusic("2001").getId());
        } finally {
            if (!deleted) server.addDeletion("music", "2001");
        }
    }

    @Test
    public void badDeletionRowKeepsOldDeleteMarker() throws Exception {
        Context ctx = awaitStartSync();
        String old = SortPreferences.getString(ctx, "status_update_delete");
        // The first row lacks the albums_id, production_id and singer_id keys, while the second
        // has them empty. Only 1002 is expected to go, and 999 must not be stored.
        String answer = "{\"resultDeleteAll\":[{\"music_id\":\"1001\",\"status_delete\":\"1\"},"
                + "{\"music_id\":\"1002\",\"albums_id\":\"\",\"production_id\":\"\",\"singer_id\":\"\",\"status_delete\":\"1\"}],"
                + "\"status_update_delete\":\"999\"}";
        // The server's answer stands in for the network part; the app's own handling reads it.
        new SyncManager(ctx) {
            @Override
            public void requestSync(Context context, SyncCallback callback) {
                callback.onSuccess(answer);
            }
        }.startSync();
        BackupStore store = BackupStore.newInstance(ctx);
        // The good row's deletion shows that the answer was handled before the old marker is
        // checked.
        waitFor("the good row's deletion", () -> store.findMusic("1002").getId() == null);
        assertEquals("1001", store.findMusic("1001").getId());
        assertEquals(old, SortPreferences.getString(ctx, "status_update_delete"));
    }

    @Test
    public void fullSyncLeavesNoRealmInstanceOpen() throws Exception {
        Context ctx = awaitStartSync();
        RealmConfiguration config = BackupStore.newInstance(ctx).getRealmConfig();
        // The count of open instances before the extra sync; after it, the same count means every
        // instance the sync opened was closed.
        int open = Realm.getGlobalInstanceCount(config);
        for (String m : MARKERS) {
            // Empty markers make the next sync ask for everything, as on a fresh start.
            SortPreferences.putString(ctx, m, "");
        }
        SyncManager.newInstance(ctx).startSync();
        awaitStartSync();
        assertEquals(open, Realm.getGlobalInstanceCount(config));
    }

    /** The app as it starts with no network. */
    public static class OfflineApp extends ApplicationPlayer {
        @Override
        public void onCreate() {
            // The network is removed before super.onCreate, so ApplicationPlayer's start-up code
            // finds none.
            shadowOf((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            super.onCreate();
        }
    }

    @Test
    @Config(application = OfflineApp.class)
    public void offlineStartSyncsNothing() throws Exception {
        // This baseline is compared after the wait; any sync that reached the server would raise
        // it.
        int syncs = server.syncCount();
        Context ctx = RuntimeEnvironment.getApplication();
        // requestToken checks no network (on a device it would just fail); its answer calls startSync.
        waitFor("the token answer", () -> ApplicationPlayer.cachedState != null);
        // The two-second window gives a sync that was started by mistake time to reach the server.
        long end = System.currentTimeMillis() + 2000;
        waitFor("two seconds", () -> System.currentTimeMillis() > end);
        assertEquals(syncs, server.syncCount());
        for (String m : MARKERS) {
            assertEquals(m, "", SortPreferences.getString(ctx, m));
        }
        BackupStore store = BackupStore.newInstance(ctx);
        // The bundled data stays as it was: the old view count, row 1008, album 105, and no album
        // 106, which only the server supplies.
        assertEquals("2315", store.findMusic("1001").getView());
        assertEquals("1008", store.findMusic("1008").getId());
        assertNull(store.findAlbum("106"));
        assertNotNull(store.findAlbum("105"));
    }
}
