/*
 * Shows radio stations in a two-column grid, with search and sort in the toolbar, and plays a
 * station when its card is tapped. Loading and searching go through BackupStore, whose callbacks
 * store the results in radioStations and refresh the adapter; each refresh also discards the play
 * queue. On the next tap, the click listener rebuilds the queue from the results the adapter
 * passes in, one entry per station. It then either pauses the tapped station or starts the queue
 * at it. The sort direction is read from SortPreferences at setup and written back when it
 * changes.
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

import com.teltezo.adapter.RadioGridAdapter;
import com.teltezo.database.BackupStore;
import com.teltezo.manager.PlaybackManager;
import com.teltezo.manager.SortPreferences;
import com.teltezo.model.SongArtist;
import com.teltezo.model.SongDetail;
import com.teltezo.pheaktraty.teltezo.R;

import io.realm.OrderedRealmCollection;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;

public class KhmerRadioFragment extends Fragment implements SearchView.OnQueryTextListener {
    private SearchView searchView;
    private Typeface typeface;
    private RecyclerView recyclerView;
    private OrderedRealmCollection<SongArtist> radioStations;
    private Boolean ascending;
    private RadioGridAdapter adapter;
    private final String tag = "FragmentAllRadios";
    /**
     * Play queue built from the station results shown; it is emptied whenever new results are
     * shown.
     */
    private ArrayList<SongDetail> radioItems;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        final View rootView = inflater.inflate(R.layout.fragmentchild_album, null);

        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // Created before the grid exists, so a click that arrives before any results are loaded
        // finds an empty list, not null.
        radioItems = new ArrayList<>();

        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        final TextView titleText = rootView.findViewById(R.id.header_title);
        titleText.setTypeface(typeface);
        titleText.setText(R.string.khmerradio);

        setupRecyclerView(rootView);
        return rootView;
    }

    private void setupRecyclerView(View rootView) {
        // Restores the saved order before the first load and keeps it in ascending, which a
        // cleared search reuses.
        ascending = SortPreferences.getRadioSort(getContext());

        recyclerView = rootView.findViewById(R.id.recyclerview_grid);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // clickListener is a field initializer, so it is already set when the fragment is
        // constructed, well before this runs.
        adapter = new RadioGridAdapter(getContext(), clickListener);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (searchView != null) {
                    searchView.clearFocus();
                }
            }
        });

        loadRadios(ascending);
    }

    private void loadRadios(Boolean ascending) {
        // Both callbacks replace radioStations and refresh the grid, so every path by which
        // BackupStore reports results ends in the same state.
        BackupStore.newInstance(getContext()).queryRadios(
                ascending,
                new RealmChangeListener<RealmResults<SongArtist>>() {
                    @Override
                    public void onChange(RealmResults<SongArtist> result) {
                        radioStations = result;
                        refreshAdapter();
                    }
                },
                new BackupStore.RadioCallback() {
                    @Override
                    public void onResult(RealmResults<SongArtist> result) {
                        radioStations = result;
                        refreshAdapter();
                    }
                }
        );
    }

    private void searchRadios(String search) {
        // Filters by name only. No sort flag is passed to queryRadiosByName.
        BackupStore.newInstance(getContext()).queryRadiosByName(
            search,
                new RealmChangeListener<RealmResults<SongArtist>>() {
                    @Override
                    public void onChange(RealmResults<SongArtist> result) {
                        radioStations = result;
                        refreshAdapter();
                    }
                },
                new BackupStore.RadioCallback() {
                    @Override
                    public void onResult(RealmResults<SongArtist> result) {
                        radioStations = result;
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
        SortPreferences.setRadioSort(getContext(), ascending);
        loadRadios(ascending);
    }

    private void refreshAdapter() {
        // A new empty list makes the next click rebuild the queue from the new results, so queue
        // positions match the cards shown.
        radioItems = new ArrayList<>();
        adapter.setRadios(radioStations);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search_sort, menu);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_searchview));
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case R.id.menu_sort_by_az:
                // menu_sort_by_az passes false and menu_sort_by_za passes true. The flag reaches
                // SortPreferences and queryRadios unchanged.
                changeSort(false);
                break;
            case R.id.menu_sort_by_za:
                changeSort(true);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private RadioGridAdapter.OnItemClickListener clickListener = new RadioGridAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, OrderedRealmCollection<SongArtist> results, int position) {
            // The play queue is built from the stations shown, on the first click after they came
            if (radioItems.size() == 0) {
                // Each station maps to one queue entry at the same index. For example, 5 results
                // give a queue of 5, and entry 3 is the station at card position 3.
                for (int i = 0; i < results.size(); i++) {
                    SongArtist result = results.get(i);
                    SongDetail item = new SongDetail();
                    item.setId(result.getId());
                    item.setTitle(result.getName());
                    item.setPath(result.getUrl());
                    item.setAlbumArt(result.getImage());
                    // Only the id, name, URL and image are copied from the station. The artist is
                    // the same fixed label for every entry, and album and description are empty.
                    item.setArtist("Radio Khmer Live");
                    item.setAlbum("");
                    item.setDuration("-1");
                    item.setDescription("");

                    radioItems.add(item);
                }
            }

            // With empty results the loop adds nothing, and this check keeps get(position) from
            // running on an empty list.
            if(radioItems.size() > 0) {
                // position comes straight from RadioGridAdapter and indexes the queue. This works
                // because the queue was built from the same results, in the same order.
                SongDetail item = radioItems.get(position);
                if (item != null) {
                    // Tapping the station that is already loaded while playback is not idle calls
                    // pause on it. Any other tap, including one on the loaded station while it is
                    // idle, starts the queue at that position.
                    if ((PlaybackManager.getInstance().isReadyFor(item)) && (!PlaybackManager.getInstance().isIdle()))
                    {
                        PlaybackManager.getInstance().pause(item);
                    }
                    else
                    {
                        // The whole queue is handed over together with the tapped position as its
                        // starting point.
                        PlaybackManager.getInstance().playQueue(radioItems, position);
                    }
                }
            }
        }
    };

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A submitted query is handled like typed text. Returning false leaves the SearchView to
        // do its default submit action.
        onQueryTextChange(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // A query of only spaces counts as empty and reloads the full list in the saved order.
        if (newText.trim().equals("")) {
            loadRadios(ascending);
        }
        else {
            searchRadios(newText);
        }
        return false;
    }
}
