/*
 * Shows album items in a two-column grid, with pull-to-refresh and a search field in the options
 * menu. initViews builds the refresh layout and grid, then loadAlbums fetches the full set. Typing
 * in the search box switches to searchAlbums, and clearing the box reloads the full set. All four
 * query callbacks store their result in albums and call refreshAdapter, so that field holds what
 * the grid draws. The search view exists only after onCreateOptionsMenu runs, and the host calls
 * that only because onViewCreated sets the options-menu flag.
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

public class AlbumGridFragment extends Fragment
        implements SearchView.OnQueryTextListener {
    private RecyclerView recyclerView;
    private GridAdapter adapter;
    private static Context appContext;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Latest result from whichever query answered last; each callback replaces it rather than
     * merging.
     */
    private RealmResults<SongItem> albums;
    /**
     * Null until onCreateOptionsMenu builds the menu, which is why the scroll listener checks it
     * before use.
     */
    private SearchView searchView;

    /**
     * The context goes into a static field shared by the class, so each call replaces it for every
     * instance; the returned fragment carries no arguments.
     */
    public static AlbumGridFragment newInstance(Context context) {
        AlbumGridFragment frag = new AlbumGridFragment();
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
        // Without this flag the host does not call onCreateOptionsMenu, and the search field never
        // appears.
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
                // onRefresh runs on the main thread, so this Handler posts back to it. After 1500
                // ms it reloads the unfiltered set even if a search was showing, then hides the
                // spinner right after issuing the query.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAlbums();
                        refreshLayout.setRefreshing(false);
                    }
                }, 1500);
            }
        });

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview_list);
        // Two spans per row, so items fill left then right before wrapping to the next row.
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
                // Each scroll state change takes focus off the search field, once the menu has
                // created it.
                if (searchView != null) searchView.clearFocus();
            }
        });
        loadAlbums();
    }

    private void loadAlbums() {
        // The change listener and the result callback do the same thing, so either path from
        // BackupStore updates the grid identically.
        BackupStore.newInstance(getContext()).queryAlbumsProduction47(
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

    private void searchAlbums(String query) {
        // Sends the raw, untrimmed query together with the literal 0. The matches replace albums
        // through the same pair of callbacks used by loadAlbums.
        BackupStore.newInstance(getContext()).queryAlbumsByTitle(
                query, 0,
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
     * Hands the whole result to the adapter and redraws every cell; no per-item change events are
     * sent.
     */
    private void refreshAdapter() {
        adapter.setAlbums(albums);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so while this fragment builds the
        // menu it shows only what menu_search defines.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_searchview));
        searchView.setOnQueryTextListener(this);
        // Keeps the field expanded rather than shown as an icon; the clearFocus call that follows
        // stops it from taking focus when the menu is built.
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting takes the same path as typing. Returning false leaves SearchView to run its
        // default submit handling.
        onQueryTextChange(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Whitespace-only text counts as empty: "  " trims to "" and reloads the full set. Any
        // other text goes to searchAlbums untrimmed, so " rock" is searched with its leading
        // space.
        if (query.trim().equals("")) {
            loadAlbums();
        } else {
            searchAlbums(query);
        }
        return false;
    }
}
