/*
 * Lists songs from a BackupStore query in a RecyclerView and lets the user play them. setupViews
 * builds the list and either reuses songs already held or starts loadSongs; each query callback
 * stores its results in songs and hands them to the adapter through showSongs. A tap plays or
 * pauses through PlaybackManager and updates the host activity's panel, and the item menu opens
 * the add-to menu; pull-to-refresh runs the query again after a delay.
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

public class AllMusicFragment extends Fragment {
    private LinearLayoutManager layoutManager;
    private RealmSongsAdapter songAdapter;
    private static Context appContext;

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private RealmResults<SongDetail> songs;

    public static AllMusicFragment newInstance(Context context) {
        AllMusicFragment fragment = new AllMusicFragment();
        appContext = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmentchild_allmusic, null);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.activity_musicnew_swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.md_green_600, R.color.md_light_blue_A700);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 1500 ms, then queries again and stops the spinner, whether or not the new
                // results have arrived yet.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadSongs();

                        swipeRefresh.setRefreshing(false);
                    }
                }, 1500);
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_list);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        songAdapter = new RealmSongsAdapter(getContext(), itemListener);
        recyclerView.setAdapter(songAdapter);

        // songs is a fragment field, so results can outlive a destroyed view; a recreated view
        // reuses them instead of querying again.
        if (songs != null && songs.size() > 0) {
            showSongs();
        } else {
            loadSongs();
        }
    }

    private void loadSongs() {
        // Results may arrive through either callback, the Realm change listener or the direct
        // result callback; both store them and redraw through showSongs.
        BackupStore.newInstance(getContext()).queryMusicNewFlag3(new RealmChangeListener<RealmResults<SongDetail>>() {
            @Override
            public void onChange(RealmResults<SongDetail> results) {
                songs = results;

                showSongs();
            }
        }, new BackupStore.MusicCallback() {
            @Override
            public void onResult(RealmResults<SongDetail> results) {
                songs = results;

                showSongs();
            }
        });
    }

    private void showSongs() {
        // An empty result clears the rows, so no row outlives the song it showed.
        if (songs != null) {
            songAdapter.setSongs(songs);
            songAdapter.notifyDataSetChanged();
        }
    }

    private ItemClickListener itemListener = new ItemClickListener() {

        @Override
        public void onItemClick(int position) {
            // The adapter position indexes songs directly, so the rows must be in the same order
            // as the list passed to setSongs. The host must be a MainActivity or the cast throws.
            SongDetail song = songs.get(position);

            ((MainActivity) getActivity()).updateSongInfo(song);

            if (song != null) {
                // If the tapped song is already loaded and not idle, the tap pauses it. Otherwise
                // the whole result list is queued, starting at the tapped position.
                if (PlaybackManager.getInstance().isReadyFor(song) && !PlaybackManager.getInstance().isIdle()) {
                    PlaybackManager.getInstance().pause(song);
                } else {
                    PlaybackManager.getInstance().playQueue(songs, position);
                }
            }
        }

        @Override
        public void onItemMenuClick(int position) {
            // The same position lookup gives the song that the add-to menu acts on.
            SongDetail song = songs.get(position);

            SongActionManager.getInstance(getContext())
                .showAddMenu(getActivity(), song);
        }
    };
}
