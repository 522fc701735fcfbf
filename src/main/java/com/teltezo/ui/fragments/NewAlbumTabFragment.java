/*
 * Fragment tab listing albums in a two-column grid, with pull-to-refresh and an action-bar search.
 * Albums come from BackupStore, either the active-album query or a title search, and every
 * delivery stores the RealmResults in albums and rebinds GridAdapter through updateAdapter. Search
 * text goes through onQueryTextSubmit, which forwards to onQueryTextChange; blank text restores the full active-album list. The
 * SearchView exists only once onCreateOptionsMenu runs, which setHasOptionsMenu in onViewCreated
 * enables, so the scroll listener checks it for null.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.teltezo.adapter.GridAdapter;
import com.teltezo.database.BackupStore;
import com.teltezo.model.SongItem;
import com.teltezo.pheaktraty.teltezo.R;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class NewAlbumTabFragment extends Fragment implements SearchView.OnQueryTextListener {
    /**
     * Static, so each newInstance call replaces the context for every instance of this fragment.
     */
    private static Context appContext;
    private RealmResults<SongItem> albums;
    private SwipeRefreshLayout swipeRefresh;
    private GridAdapter adapter;
    private RecyclerView recyclerView;
    private SearchView searchView;

    public static NewAlbumTabFragment newInstance(Context context) {
        final NewAlbumTabFragment fragment = new NewAlbumTabFragment();
        appContext = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params aren't resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragmentchild_allmusic, null);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
    }

    private void initViews(View view) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.activity_musicnew_swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.md_green_600, R.color.md_light_blue_A700);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads after a 1500 ms delay and then hides the spinner right after the query
                // is requested, without waiting for either callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAllSongs();
                        swipeRefresh.setRefreshing(false);
                    }
                }, 1500);
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new GridAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Any change of scroll state takes focus away from the search box; searchView stays null
        // until the options menu is built.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (searchView != null) searchView.clearFocus();
            }
        });
        // The full album list loads as soon as the views exist, before any search.
        loadAllSongs();
    }

    private void loadAllSongs() {
        BackupStore.newInstance(getContext())
                .queryActiveAlbums(
                        new RealmChangeListener<RealmResults<SongItem>>() {
                            @Override
                            public void onChange(RealmResults<SongItem> songItems) {
                                albums = songItems;
                                updateAdapter();
                            }
                        }, new BackupStore.AlbumCallback() {
                            @Override
                            public void onResult(RealmResults<SongItem> result) {
                                albums = result;
                                updateAdapter();
                            }
                        });
    }

    private void searchAlbums(String query) {
        BackupStore.newInstance(getContext())
                .queryAlbumsByTitle(query, 1,
                        new RealmChangeListener<RealmResults<SongItem>>() {
                            @Override
                            public void onChange(RealmResults<SongItem> songItems) {
                                albums = songItems;
                                updateAdapter();
                            }
                        }, new BackupStore.AlbumCallback() {
                            @Override
                            public void onResult(RealmResults<SongItem> result) {
                                albums = result;
                                updateAdapter();
                            }
                        });
    }

    private void updateAdapter() {
        // As in SongTabOne, empty results are passed to the adapter, so a search with no matches
        // empties the grid.
        adapter.setAlbums(albums);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes any items already in the menu, leaving only the search item from
        // menu_search.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_searchview);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        // Keeps the search box expanded rather than collapsed to an icon, and clearFocus stops it
        // from taking focus when the menu is built.
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        onQueryTextChange(s);
        // Delegates to onQueryTextChange and returns false, as it does itself.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // No previous query is remembered, so each call runs a new database query. Whitespace-only
        // text counts as blank and reloads all active albums.
        if (s.trim().equals(""))
            loadAllSongs();
        else
            searchAlbums(s);
        return false;
    }
}
