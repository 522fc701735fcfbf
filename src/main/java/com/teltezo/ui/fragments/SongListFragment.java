/*
 * Lists the SongDetail rows returned by BackupStore.queryNewMusic in a vertical list with
 * pull-to-refresh. The songs field holds the last result; the adapter draws it, and the click
 * listener uses it to look up the tapped song and build the play queue. Unlike the other list
 * fragments here, refreshAdapter does not stop the spinner, so only the delayed refresh runnable
 * turns it off. The loaded flag is reset before each fetch and set when existing results are
 * reused.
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
 * Vertical list of new songs; tapping a row plays or pauses it and its menu button opens the add
 * menu.
 */
public class SongListFragment extends Fragment {
    private static Context appContext;
    private RealmSongsAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Null until the first query answers; each callback replaces it.
     */
    private RealmResults<SongDetail> songs;
    private LinearLayoutManager layoutManager;
    /**
     * A boxed Boolean, initialised to false, so it is never null here.
     */
    private Boolean loaded = false;

    /**
     * Pauses the tapped song when PlaybackManager is ready for it and not idle; otherwise queues
     * songs from that row. For example, tapping row 4 while row 1 plays calls playQueue(songs, 4).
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
            // Resolves the song by the reported position and opens the add menu for it.
            SongDetail selectedSong = songs.get(position);
            SongActionManager.getInstance(getContext())
                    .showAddMenu(getActivity(), selectedSong);
        }
    };

    /**
     * The context replaces the static field shared by all instances; the fragment gets no
     * arguments.
     */
    public static SongListFragment newInstance(Context context) {
        SongListFragment frag = new SongListFragment();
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
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Marks a fresh fetch before reloading. The spinner is then hidden without
                        // waiting for the result, since refreshAdapter does not touch it.
                        loaded = false;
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
        // Row taps from the adapter reach listener, which reads from songs.
        adapter = new RealmSongsAdapter(getContext(), listener);
        recyclerView.setAdapter(adapter);
        // Only null triggers a fetch here. An empty but non-null result kept by this fragment
        // instance is redrawn as it is, with loaded set true.
        if (songs == null) {
            loaded = false;
            loadSongs();
        } else {
            loaded = true;
            refreshAdapter();
        }
    }

    private void loadSongs() {
        // Both callbacks store the result and redraw identically, whichever one BackupStore calls.
        BackupStore.newInstance(getContext()).queryNewMusic(new RealmChangeListener<RealmResults<SongDetail>>() {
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

    private void refreshAdapter() {
        // Null results are ignored; an empty result clears the rows, so no row outlives its song.
        if (songs != null) {
            adapter.setSongs(songs);
            adapter.notifyDataSetChanged();
        }
    }
}
