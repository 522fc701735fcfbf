/*
 * Shows SongItem results in a two-column grid with pull-to-refresh and a search field. loadSongs
 * fills the grid from BackupStore.queryNewAlbums, and non-blank search text runs searchSongs
 * against queryAlbumsByTitle. Every callback writes to albums and calls refreshAdapter, so the
 * grid reflects the last answer received. The scroll listener clears search focus only after the
 * options menu has created searchView.
 */
package com.teltezo.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltezo.adapter.GridAdapter;
import com.teltezo.database.BackupStore;
import com.teltezo.model.SongItem;
import com.teltezo.pheaktraty.teltezo.R;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class SongGridFragment extends Fragment
        implements SearchView.OnQueryTextListener {
    private RecyclerView recyclerView;
    private GridAdapter adapter;
    private static Context appContext;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the last SongItem result from either the load or the search query; each callback
     * overwrites it.
     */
    private RealmResults<SongItem> albums;
    /**
     * Set in onCreateOptionsMenu; null before then.
     */
    private SearchView searchView;

    /**
     * Returns a fragment with no arguments and stores the context in the static field, replacing
     * it for every instance.
     */
    public static SongGridFragment newInstance(Context context) {
        SongGridFragment frag = new SongGridFragment();
        appContext = context;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmentchild_allmusic, null);

        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets the host call onCreateOptionsMenu, which is where the search view gets wired.
        setHasOptionsMenu(true);
    }

    private void initViews(View v) {
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.activity_musicnew_swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.md_green_600,
                R.color.md_light_blue_A700);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the unsearched set after 1500 ms on the main thread; the spinner is
                // turned off straight after the call, not when data arrives.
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
        // Grid of two spans per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GridAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change drops focus from the search field, if it exists yet.
                if (searchView != null) searchView.clearFocus();
            }
        });
        loadSongs();
    }

    private void loadSongs() {
        // Both callbacks assign albums and redraw, so the grid updates the same way whichever one
        // fires.
        BackupStore.newInstance(getContext()).queryNewAlbums(new RealmChangeListener<RealmResults<SongItem>>() {
                    @Override
                    public void onChange(RealmResults<SongItem> result) {
                        albums = result;
                        refreshAdapter();
                    }
                },
                new BackupStore.AlbumCallback() {
                    @Override
                    public void onResult(RealmResults<SongItem> result) {
                        albums = result;
                        refreshAdapter();
                    }
                });
    }

    private void searchSongs(String query) {
        // Sends the untrimmed query and the literal 2; the results replace albums.
        BackupStore.newInstance(getContext()).queryAlbumsByTitle(query, 2,
                new RealmChangeListener<RealmResults<SongItem>>() {
                    @Override
                    public void onChange(RealmResults<SongItem> result) {
                        albums = result;
                        refreshAdapter();
                    }
                },
                new BackupStore.AlbumCallback() {
                    @Override
                    public void onResult(RealmResults<SongItem> result) {
                        albums = result;
                        refreshAdapter();
                    }
                });
    }

    /**
     * Replaces the adapter's data with albums and redraws all cells.
     */
    private void refreshAdapter() {
        adapter.setAlbums(albums);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears existing items first so the menu holds only what menu_search defines.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_searchview));
        searchView.setOnQueryTextListener(this);
        // Field is shown expanded; clearFocus keeps it from grabbing focus when built.
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting follows the same path as a text change; false keeps SearchView's default
        // submit handling.
        onQueryTextChange(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // A query of only spaces trims to "" and restores the full list via loadSongs; other text
        // is searched without trimming.
        if (query.trim().equals("")) {
            loadSongs();
        } else {
            searchSongs(query);
        }
        return false;
    }
}
