/*
 * Fragment tab listing songs by date in a vertical list with pull-to-refresh. loadSongs queries
 * BackupStore after a short delay, each result lands in songs and is bound through updateAdapter,
 * and row taps play or pause through PlaybackManager with that same songs list as the queue. The
 * host activity must be MainActivity, because taps cast getActivity() to it.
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

public class SongTabOne extends Fragment {
    /**
     * Static and replaced on each newInstance call; the adapter and SongActionManager get the
     * fragment's own context instead.
     */
    private static Context appContext;
    private RealmResults<SongDetail> songs;
    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private RealmSongsAdapter adapter;
    private LinearLayoutManager layoutManager;

    private ItemClickListener itemListener = new ItemClickListener() {

        @Override
        public void onItemClick(int position) {
            // Reads from songs, so positions must match what the adapter shows. The next line
            // casts getActivity() to MainActivity, which throws if another activity hosts this
            // fragment.
            final SongDetail song = songs.get(position);
            ((MainActivity) getActivity()).updateSongInfo(song);
            if (song != null) {
                // Starts songs as a queue from the tapped position when the player isn't ready for
                // this song or is idle; otherwise it pauses the song.
                if (!PlaybackManager.getInstance().isReadyFor(song) || PlaybackManager.getInstance().isIdle()) {
                    PlaybackManager.getInstance().playQueue(songs, position);
                } else {
                    PlaybackManager.getInstance().pause(song);
                }
            }
        }

        @Override
        public void onItemMenuClick(int position) {
            final SongDetail song = songs.get(position);
            SongActionManager.getInstance(getContext()).showAddMenu(getActivity(), song);

        }
    };

    public static SongTabOne newInstance(Context context) {
        final SongTabOne fragment = new SongTabOne();
        appContext = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmentchild_allmusic, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.activity_musicnew_swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.md_green_600, R.color.md_light_blue_A700);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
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
        adapter = new RealmSongsAdapter(getContext(), itemListener);
        recyclerView.setAdapter(adapter);

        // When this fragment instance still holds songs from an earlier view, the list is rebound
        // rather than queried again.
        if (songs != null && songs.size() > 0)
            updateAdapter();
        else
            loadSongs();
    }

    private void loadSongs() {
        // The query is posted with a 25 ms delay on a Handler for the calling thread, so
        // getContext is read only when the query runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BackupStore.newInstance(getContext()).queryMusicByDate(
                        new RealmChangeListener<RealmResults<SongDetail>>() {
                            @Override
                            public void onChange(RealmResults<SongDetail> songDetails) {
                                songs = songDetails;
                                updateAdapter();
                            }
                        }, new BackupStore.MusicCallback() {
                            @Override
                            public void onResult(RealmResults<SongDetail> result) {
                                songs = result;
                                updateAdapter();
                            }
                        });
            }
        }, 25);
    }

    private void updateAdapter() {
        // Null results are skipped; a query that returns nothing clears the screen, so no row
        // outlives its song.
        if (songs != null) {
            adapter.setSongs(songs);
            adapter.notifyDataSetChanged();
        }

    }
}
