/*
 * Lists the SongDetail rows returned by BackupStore.queryMusicNewFlag2 in a vertical list with
 * pull-to-refresh. The favorites field holds the last result. Both row handlers index into it, and
 * playQueue receives it, so a tapped position matches a song only while the adapter shows that
 * same result. refreshAdapter is the single redraw point, reached from both query callbacks and
 * from initViews when results are already held.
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
 * Vertical list filled by the flag-2 query; tapping a row plays or pauses it and its menu
 * button opens the add menu.
 */
public class FavoriteListFragment extends Fragment {
    private static Context appContext;
    private RealmSongsAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Indexed by adapter position in both click handlers, and passed whole to playQueue as the
     * play order.
     */
    private RealmResults<SongDetail> favorites;
    private LinearLayoutManager layoutManager;

    /**
     * A tap on a song that PlaybackManager is ready for and not idle on pauses it; any other tap
     * starts a queue at that row. For example, with row 2 playing, tapping row 5 calls
     * playQueue(favorites, 5).
     */
    private ItemClickListener listener = new ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            SongDetail selectedSong = favorites.get(position);
            ((MainActivity) getActivity()).updateSongInfo(selectedSong);
            if (selectedSong != null) {
                if (PlaybackManager.getInstance().isReadyFor(selectedSong)
                        &&
                        !PlaybackManager.getInstance().isIdle()) {
                    PlaybackManager.getInstance().pause(selectedSong);
                } else {
                    PlaybackManager.getInstance().playQueue(favorites, position);
                }
            }
        }

        @Override
        public void onItemMenuClick(int position) {
            // Looks the song up by the same position the adapter reported, then opens the add menu
            // with the fragment's own context and activity.
            SongDetail selectedSong = favorites.get(position);
            SongActionManager.getInstance(getContext())
                    .showAddMenu(getActivity(), selectedSong);
        }
    };

    /**
     * Stores the context in the static field, replacing it for every instance; the fragment itself
     * gets no arguments.
     */
    public static FavoriteListFragment newInstance(Context context) {
        FavoriteListFragment frag = new FavoriteListFragment();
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
                // Waits 1500 ms on the main thread, reissues the query, and hides the spinner
                // without waiting for the result.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadFavorites();
                        refreshLayout.setRefreshing(false);
                    }
                }, 1500);
            }
        });

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview_list);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // A single column that scrolls vertically, one row per song.
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RealmSongsAdapter(getContext(), listener);
        recyclerView.setAdapter(adapter);
        // A fragment instance that outlives its view still holds its earlier results, so a
        // non-empty set is redrawn without a new query. A null or empty set triggers a fetch.
        if (favorites == null || favorites.size() <= 0) {
            loadFavorites();
        } else {
            refreshAdapter();
        }
    }

    private void loadFavorites() {
        // Both callbacks store the result and redraw the same way, whichever one BackupStore
        // invokes.
        BackupStore.newInstance(getContext()).queryMusicNewFlag2(
                new RealmChangeListener<RealmResults<SongDetail>>() {
                    @Override
                    public void onChange(RealmResults<SongDetail> result) {
                        favorites = result;
                        refreshAdapter();
                    }
                },
                new BackupStore.MusicCallback() {
                    @Override
                    public void onResult(RealmResults<SongDetail> result) {
                        favorites = result;
                        refreshAdapter();
                    }
                });
    }

    private void refreshAdapter() {
        // The spinner is stopped, and an empty result is drawn too, so no row outlives its song.
        refreshLayout.setRefreshing(false);
        // Before the first result arrives, favorites is null and the adapter is left as it was
        // built.
        if (favorites != null) {
            adapter.setSongs(favorites);
            adapter.notifyDataSetChanged();
        }
    }
}
