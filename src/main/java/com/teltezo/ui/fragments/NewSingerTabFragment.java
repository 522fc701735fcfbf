/*
 * Fragment tab listing singers in a two-column grid, with pull-to-refresh and an action-bar
 * search. loadSingers and searchSingers both ask BackupStore for SongCategory results, and each
 * delivery stores them in singers and rebinds GridAdapter through updateAdapter. Search text goes
 * from onQueryTextSubmit to onQueryTextChange, and blank text restores the full list from querySingersNotNew. The options menu,
 * and therefore searchView, exists only after setHasOptionsMenu in onViewCreated takes effect, so
 * the scroll listener guards against null.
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
import com.teltezo.config.ContentType;
import com.teltezo.database.BackupStore;
import com.teltezo.model.SongCategory;
import com.teltezo.pheaktraty.teltezo.R;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class NewSingerTabFragment extends Fragment implements SearchView.OnQueryTextListener {
    /**
     * Static, so each newInstance call overwrites it for every instance of this fragment.
     */
    private static Context appContext;
    private RealmResults<SongCategory> singers;
    private SwipeRefreshLayout swipeRefresh;
    private GridAdapter adapter;
    private RecyclerView recyclerView;
    private SearchView searchView;

    public static NewSingerTabFragment newInstance(Context context) {
        final NewSingerTabFragment fragment = new NewSingerTabFragment();
        appContext = context;
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this call onCreateOptionsMenu never runs, and searchView stays null.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params aren't resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragmentchild_allmusic, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.activity_musicnew_swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.md_green_600, R.color.md_light_blue_A700);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads after a 1500 ms delay and then hides the spinner right after the query
                // is requested, without waiting for a callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadSingers();
                        swipeRefresh.setRefreshing(false);
                    }
                }, 1500);
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new GridAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Any change of scroll state takes focus away from the search box, when one exists.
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
        // The full singer list loads as soon as the views exist, before any search.
        loadSingers();
    }

    private void loadSingers() {
        BackupStore.newInstance(getContext())
                .querySingersNotNew(new RealmChangeListener<RealmResults<SongCategory>>() {
                    @Override
                    public void onChange(RealmResults<SongCategory> songCategories) {
                        singers = songCategories;
                        updateAdapter();
                    }
                }, new BackupStore.SingerCallback() {
                    @Override
                    public void onResult(RealmResults<SongCategory> result) {
                        singers = result;
                        updateAdapter();
                    }
                });
    }

    private void searchSingers(String query) {
        BackupStore.newInstance(getContext())
                .querySingersByNameAndNew("0", query,
                        new RealmChangeListener<RealmResults<SongCategory>>() {
                            @Override
                            public void onChange(RealmResults<SongCategory> songCategories) {
                                singers = songCategories;
                                updateAdapter();
                            }
                        }, new BackupStore.SingerCallback() {
                            @Override
                            public void onResult(RealmResults<SongCategory> result) {
                                singers = result;
                                updateAdapter();
                            }
                        });
    }

    private void updateAdapter() {
        // Passes the ordinal of ContentType.CategoryType.Singer as an int, so the value depends on
        // where Singer is declared in that enum; reordering the enum changes what GridAdapter
        // receives. Empty results are still passed on, which empties the grid.
        adapter.setSingers(singers, ContentType.CategoryType.Singer.ordinal());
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
        // Keeps the search box expanded rather than collapsed to an icon, and the clearFocus that
        // follows stops it from taking focus when the menu is built.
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
        // No previous query is remembered, so every call queries again. Whitespace-only text
        // counts as blank and reloads the full singer list.
        if (s.trim().equals(""))
            loadSingers();
        else
            searchSingers(s);
        return false;
    }
}
