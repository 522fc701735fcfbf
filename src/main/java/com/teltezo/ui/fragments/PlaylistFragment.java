/*
 * Lists the SongDetail rows returned by BackupStore.queryMusicByViews with pull-to-refresh. The
 * songs field holds the last result and serves two roles. The adapter draws it, and the click
 * listener reads the tapped song from it and hands it to playQueue as the queue order. Query
 * callbacks and initViews both end in refreshAdapter, which also stops the refresh spinner.
 */
package com.teltezo.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltezo.activities.MainActivity;
import com.teltezo.adapter.RealmSongsAdapter;
import com.teltezo.database.BackupStore;
import com.teltezo.listener.ItemClickListener;
import com.teltezo.manager.PlaybackManager;
import com.teltezo.manager.SongActionManager;
import com.teltezo.model.SongDetail;
import com.teltezo.pheaktraty.teltezo.R;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * Vertical list filled by the views-ordered query; tapping a row plays or pauses it and its
 * menu button opens the add menu.
 */
public class PlaylistFragment extends Fragment {
    /**
     * Static, so each newInstance call replaces it for every instance; the adapter and menu use
     * the fragment's own context.
     */
    private static Context appContext;
    private RealmSongsAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Null until a query answers; each callback replaces it with the new result.
     */
    private RealmResults<SongDetail> songs;
    private LinearLayoutManager layoutManager;

    /**
     * Pauses when the tapped song is the one PlaybackManager is ready for and not idle on;
     * otherwise plays songs from that position. For example, tapping row 0 while nothing plays
     * calls playQueue(songs, 0).
     */
    private ItemClickListener listener = new ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            SongDetail selectedSong = songs.get(position);
            ((MainActivity) getActivity()).updateSongInfo(selectedSong);
            if (selectedSong != null) {
                if (PlaybackManager.getInstance().isReadyFor(selectedSong)
                        &&
                        !PlaybackManager.getInstance().isIdle()) {
                    PlaybackManager.getInstance().pause(selectedSong);
                } else {
                    PlaybackManager.getInstance().playQueue(songs, position);
                }
            }
        }

        @Override
        public void onItemMenuClick(int position) {
            // Uses the same position-to-song lookup as a tap, then opens the add menu for that
            // song.
            SongDetail selectedSong = songs.get(position);
            SongActionManager.getInstance(getContext())
                    .showAddMenu(getActivity(), selectedSong);
        }
    };

    /**
     * Creates a fragment with no arguments; the passed context only replaces the static field.
     */
    public static PlaylistFragment newInstance(Context context) {
        PlaylistFragment frag = new PlaylistFragment();
        appContext = context;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmentchild_allmusic, null);
        initViews(view);
        return view;
    }

    private void initViews(View v) {
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.activity_musicnew_swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.md_green_600,
                R.color.md_light_blue_A700);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reissues the query after 1500 ms on the main thread. The spinner is hidden as
                // soon as the call is made; refreshAdapter stops it too when a result lands.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadSongs();
                        refreshLayout.setRefreshing(false);
                    }
                }, 1500);
            }
        });

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview_list);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter reports taps through listener, which indexes into songs.
        adapter = new RealmSongsAdapter(getContext(), listener);
        recyclerView.setAdapter(adapter);
        // When the fragment already holds a non-empty result from an earlier view, that result is
        // redrawn instead of being queried again.
        if (songs == null || songs.size() <= 0) {
            loadSongs();
        } else {
            refreshAdapter();
        }
    }

    private void loadSongs() {
        // Both callbacks update songs and redraw, so either path from BackupStore has the same
        // effect.
        BackupStore.newInstance(getContext()).queryMusicByViews(
                new RealmChangeListener<RealmResults<SongDetail>>() {
                    @Override
                    public void onChange(RealmResults<SongDetail> result) {
                        songs = result;
                        refreshAdapter();
                    }
                },
                new BackupStore.MusicCallback() {
                    @Override
                    public void onResult(RealmResults<SongDetail> result) {
                        songs = result;
                        refreshAdapter();
                    }
                });
    }

    /**
     * Stops the spinner before the null check, so a refresh ends even while songs is still null.
     */
    private void refreshAdapter() {
        refreshLayout.setRefreshing(false);
        // An empty result clears the rows that are shown, so no row outlives its song.
        if (songs != null) {
            adapter.setSongs(songs);
            adapter.notifyDataSetChanged();
        }
    }
}
