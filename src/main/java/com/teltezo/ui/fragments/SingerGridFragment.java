/*
 * Shows singer categories in a two-column grid, with pull-to-refresh and a search field in the
 * options menu. loadSingers fetches the list, and non-blank search text runs searchSingers
 * instead. Both routes store their result in singers and redraw through refreshAdapter. That
 * method tags the data with the Singer category type so the shared grid adapter knows what it
 * holds. The search view is created only once the options menu is built, which depends on
 * setHasOptionsMenu in onViewCreated.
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
import com.teltezo.model.SongCategory;
import com.teltezo.pheaktraty.teltezo.R;
import com.teltezo.config.ContentType;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class SingerGridFragment extends Fragment
        implements SearchView.OnQueryTextListener {
    private RecyclerView recyclerView;
    private GridAdapter adapter;
    private static Context appContext;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Latest singer result; the grid draws whatever the most recent callback stored here.
     */
    private RealmResults<SongCategory> singers;
    /**
     * Null until onCreateOptionsMenu runs; the scroll listener guards against that.
     */
    private SearchView searchView;

    /**
     * Returns a fragment without arguments; the context is kept in the static field, replacing any
     * earlier one for all instances.
     */
    public static SingerGridFragment newInstance(Context context) {
        SingerGridFragment frag = new SingerGridFragment();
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
                // After 1500 ms on the main thread, reloads the full singer list, dropping any
                // active search, and hides the spinner without waiting for the result.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadSingers();
                        refreshLayout.setRefreshing(false);
                    }
                }, 1500);
            }
        });
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview_list);
        // Two columns per row.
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
                // Takes focus off the search field on each scroll state change.
                if (searchView != null) searchView.clearFocus();
            }
        });
        loadSingers();
    }

    private void loadSingers() {
        // The change listener and the SingerCallback both store the result and redraw, so either
        // route from BackupStore gives the same grid.
        BackupStore.newInstance(getContext()).queryNewSingers(new RealmChangeListener<RealmResults<SongCategory>>() {
                    @Override
                    public void onChange(RealmResults<SongCategory> result) {
                        singers = result;
                        refreshAdapter();
                    }
                },
                new BackupStore.SingerCallback() {
                    @Override
                    public void onResult(RealmResults<SongCategory> result) {
                        singers = result;
                        refreshAdapter();
                    }
                });
    }

    private void searchSingers(String query) {
        // Passes the literal "1" first and the query untrimmed; results flow through the same two
        // callbacks as loadSingers.
        BackupStore.newInstance(getContext()).querySingersByNameAndNew("1", query,
                new RealmChangeListener<RealmResults<SongCategory>>() {
                    @Override
                    public void onChange(RealmResults<SongCategory> result) {
                        singers = result;
                        refreshAdapter();
                    }
                }, new BackupStore.SingerCallback() {
                    @Override
                    public void onResult(RealmResults<SongCategory> result) {
                        singers = result;
                        refreshAdapter();
                    }
                });
    }

    private void refreshAdapter() {
        // The category is sent as the enum constant's ordinal. Reordering the
        // ContentType.CategoryType constants changes the number the adapter receives.
        adapter.setSingers(singers, ContentType.CategoryType.Singer.ordinal());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needed for the host to call onCreateOptionsMenu; otherwise searchView stays null.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu so only the search item from menu_search is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_searchview));
        searchView.setOnQueryTextListener(this);
        // Shows the field open rather than as an icon, and drops its initial focus.
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit reuses the change path; false lets SearchView apply its default submit behaviour.
        onQueryTextChange(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Blank or whitespace-only text reloads all singers; for example "   " trims to "" and
        // calls loadSingers. Anything else is searched as typed.
        if (query.trim().equals("")) {
            loadSingers();
        } else {
            searchSingers(query);
        }
        return false;
    }
}
