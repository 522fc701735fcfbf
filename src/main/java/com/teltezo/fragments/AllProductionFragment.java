/*
 * Shows productions as a two-column grid, with a search field and a sort menu in the toolbar. The
 * sort direction is read from SortPreferences when the grid is set up and written back when the
 * user picks a sort. Loading and searching both ask BackupStore for results and pass two callbacks
 * that do the same thing: store the results in productions and redraw the grid. A query that is
 * blank after trimming reloads the full sorted list; any other text runs a name search.
 */
package com.teltezo.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltezo.adapter.GridAdapter;
import com.teltezo.config.ContentType;
import com.teltezo.database.BackupStore;
import com.teltezo.manager.SortPreferences;
import com.teltezo.model.SongLyric;
import com.teltezo.pheaktraty.teltezo.R;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class AllProductionFragment extends Fragment implements SearchView.OnQueryTextListener {
    private SearchView searchView;
    private Typeface typeface;
    private RecyclerView recyclerView;
    private RealmResults<SongLyric> productions;
    private Boolean ascending;
    private GridAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The options menu is requested once the view exists, so onCreateOptionsMenu can wire
        // searchView to this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        final View rootView = inflater.inflate(R.layout.fragmentchild_album, null);

        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        final TextView titleText = rootView.findViewById(R.id.header_title);
        titleText.setTypeface(typeface);
        titleText.setText(R.string.allproduction);

        setupRecyclerView(rootView);
        return rootView;
    }

    private void setupRecyclerView(View rootView) {
        // Restores the saved order before the first load and keeps it in ascending, which a
        // cleared search reuses.
        ascending = SortPreferences.getProductionSort(getContext());

        recyclerView = rootView.findViewById(R.id.recyclerview_grid);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new GridAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // searchView stays null until the options menu has been built. Until then,
                // scrolling leaves focus alone.
                if (searchView != null) {
                    searchView.clearFocus();
                }
            }
        });

        loadProductions(ascending);
    }

    private void loadProductions(Boolean ascending) {
        // Both callbacks replace productions and redraw the grid. It therefore makes no difference
        // which one BackupStore calls, or how often the listener fires on later changes.
        BackupStore.newInstance(getContext()).queryProductions(
                ascending,
                new RealmChangeListener<RealmResults<SongLyric>>() {
                    @Override
                    public void onChange(RealmResults<SongLyric> favorites) {
                        productions = favorites;
                        refreshAdapter();
                    }
                },
                new BackupStore.ProductionCallback() {
                    @Override
                    public void onResult(RealmResults<SongLyric> favorites) {
                        productions = favorites;
                        refreshAdapter();
                    }
                }
        );
    }

    private void searchProductions(String search) {
        // Filters by name only. No sort flag is passed, so search results come in the order
        // queryProductionsByName returns them.
        BackupStore.newInstance(getContext()).queryProductionsByName(
        search,
                new RealmChangeListener<RealmResults<SongLyric>>() {
                    @Override
                    public void onChange(RealmResults<SongLyric> favorites) {
                        productions = favorites;
                        refreshAdapter();
                    }
                },
                new BackupStore.ProductionCallback() {
                    @Override
                    public void onResult(RealmResults<SongLyric> favorites) {
                        productions = favorites;
                        refreshAdapter();
                    }
                }
        );
    }

    /**
     * Saves first so the choice survives a restart, then reloads with the new order, which a
     * cleared search also reloads with.
     */
    private void changeSort(final Boolean ascending) {
        this.ascending = ascending;
        SortPreferences.setProductionSort(getContext(), ascending);
        loadProductions(ascending);
    }

    private void refreshAdapter() {
        // The Production ordinal tells the shared GridAdapter what kind of items it is showing.
        adapter.setProductions(productions, ContentType.CategoryType.Production.ordinal());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu, so the search and sort items are not added twice.
        menu.clear();
        inflater.inflate(R.menu.menu_search_sort, menu);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_searchview));
        searchView.setOnQueryTextListener(this);
        // The field stays expanded instead of showing as an icon, and clearFocus stops it taking
        // focus as soon as the menu appears.
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            // menu_sort_by_az passes false and menu_sort_by_za passes true. The flag reaches
            // SortPreferences and queryProductions unchanged.
            case R.id.menu_sort_by_az:
                changeSort(false);
                break;
            case R.id.menu_sort_by_za:
                changeSort(true);
                break;
            default:
                // Other items, such as the home indicator, go to the superclass, which supplies
                // the return value instead of true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A submitted query is handled like typed text. Returning false leaves the SearchView to
        // do its default submit action.
        onQueryTextChange(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // trim makes a query of only spaces count as empty, so "   " reloads the full list in the
        // saved order instead of searching.
        if (newText.trim().equals("")) {
            loadProductions(ascending);
        }
        else {
            searchProductions(newText);
        }
        return false;
    }
}
