/*
 * Screen for searching songs by title and playing them from the matches, while also hosting the
 * player controls it inherits from BaseActivity. Text from the action-bar SearchView reaches onQueryTextChange,
 * which either clears the list or asks BackupStore for matching songs. The BackupStore callback
 * stores the RealmResults in results and calls updateResults, which refreshes the adapter and the
 * empty view; the change listener calls it again while they are still the current results.
 * Tapping a row plays results as a queue starting at that row, and EventManager player events
 * refresh the controls. registerEvents in onCreate is paired with unregisterEvents in
 * onDestroy.
 */
package com.teltezo.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.teltezo.ApplicationPlayer;
import com.teltezo.adapter.RealmSongListAdapter;
import com.teltezo.base.BaseActivity;
import com.teltezo.database.BackupStore;
import com.teltezo.listener.ItemClickListener;
import com.teltezo.manager.EventManager;
import com.teltezo.manager.PlaybackManager;
import com.teltezo.manager.SongActionManager;
import com.teltezo.manager.SortPreferences;
import com.teltezo.model.SongDetail;
import com.teltezo.pheaktraty.teltezo.R;
import com.teltezo.uicomponent.CustomBottomSheet;
import com.teltezo.uicomponent.PlayPauseView;
import com.teltezo.uicomponent.Slider;
import com.teltezo.utility.AppUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class SearchActivity extends BaseActivity implements SearchView.OnQueryTextListener,
        View.OnClickListener, EventManager.PlayerEventListener, Slider.OnValueChangedListener {
    private RealmSongListAdapter adapter;
    /**
     * Current matches, or null while the query is blank; the same list is handed to
     * PlaybackManager as the play queue, so row positions and queue positions share one index.
     */
    private RealmResults<SongDetail> results;
    private RecyclerView recyclerView;
    /**
     * Assigned only in onPrepareOptionsMenu, which is why every use outside that method checks for
     * null first.
     */
    private SearchView searchView;
    /**
     * Last text acted on; it starts null, so the first query text is always processed.
     */
    private String query;
    private LinearLayoutCompat emptyView;
    private TextView headerTitle;
    private Context context;

    /**
     * Row callbacks from RealmSongListAdapter; both read the entry at the given position of
     * results, so results must be the list the adapter currently shows.
     */
    private ItemClickListener itemListener = new ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            if(searchView != null) {
                searchView.clearFocus();
            }

            final SongDetail song = results.get(position);
            updateSongInfo(song);
            if (song != null) {
                // A fresh start replays the whole results list as a queue from position when the
                // player isn't ready for this song or is idle; otherwise the tap pauses the song
                // already loaded.
                if (!PlaybackManager.getInstance().isReadyFor(song) || PlaybackManager.getInstance().isIdle()) {
                    PlaybackManager.getInstance().playQueue(results, position);
                } else {
                    PlaybackManager.getInstance().pause(song);
                }
            }
        }

        @Override
        public void onItemMenuClick(int position) {
            final SongDetail song = results.get(position);
            SongActionManager.getInstance(context).showAddMenu(SearchActivity.this, song);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listalbums);
        this.context = this;

        emptyView = (LinearLayoutCompat) findViewById(R.id.display_emptydata);
        // Starts visible because no query has run yet, so there is nothing to list.
        emptyView.setVisibility(View.VISIBLE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(false);

        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setTypeface(typeface);
        headerTitle.setText(R.string.searchSong);

        setupRecyclerView();

        initViews();

        setClickListeners();

        refreshCurrentSong();

        registerEvents();

        loadBannerAd();
    }

    private void loadBannerAd() {
        AdView adView = (AdView)findViewById(R.id.adViewBannerAll);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The listener's override of onAdLoaded sets the banner to VISIBLE; nothing else here changes its
        // visibility.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_grid);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no songs; rows appear only after updateResults hands it results.
        adapter = new RealmSongListAdapter(this, itemListener);
        recyclerView.setAdapter(adapter);
        // Any change of scroll state takes focus away from the SearchView, so the search box
        // doesn't keep focus while the user browses results.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(searchView != null) searchView.clearFocus();
            }
        });
    }

    private void setClickListeners() {
        progressSlider.setOnValueChangedListener(this);
        btnBackward.setOnClickListener(this);
        btnForward.setOnClickListener(this);
        btnToggle.setOnClickListener(this);
        btnShuffle.setOnClickListener(this);
        favoriteIcon.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        ((PlayPauseView) findViewById(R.id.bottombar_play)).setOnClickListener(this);
        ((PlayPauseView) findViewById(R.id.btn_play)).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated calls from adding a second copy of the search item.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEvents();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reset on every stop of this screen, not only when it is destroyed.
        ApplicationPlayer.initialized = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_searchview:
                // Reattaching is harmless, because onPrepareOptionsMenu has already registered
                // this activity as the listener.
                searchView.setOnQueryTextListener(this);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem item = menu.findItem(R.id.action_searchview);
        // Expanding at prepare time shows the search box open as soon as the menu appears, and the
        // SearchView is captured here for the focus handling elsewhere.
        item.expandActionView();
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(this);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Routed through onQueryTextChange, so both query callbacks share one code path and both return true.
        onQueryTextChange(s);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Text equal to the last query is ignored, which avoids repeating a database query.
        // Example: typing "ab" then "abc" runs two searches, a second call with "abc" does
        // nothing, and "  " trims to empty and clears the list instead.
        if (!s.equals(query)) {
            query = s;
            if (query.trim().equals("")) {
                this.results = null;
                updateResults();
            } else {
                searchSongs(query);
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation with a fade.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        finish();
    }

    public void searchSongs(String query) {
        // The callback stores the delivered RealmResults and refreshes; the change listener
        // refreshes again whenever the matched Realm data changes later, but only while they are
        // still the current results, so an earlier or cleared query's matches stay away.
        BackupStore.newInstance(context).queryMusicByTitle(query, new RealmChangeListener<RealmResults<SongDetail>>() {
            @Override
            public void onChange(RealmResults<SongDetail> songDetails) {
                if (songDetails == results) {
                    updateResults();
                }
            }
        }, new BackupStore.MusicCallback() {
            @Override
            public void onResult(RealmResults<SongDetail> result) {
                results = result;
                updateResults();
            }
        });
    }

    /**
     * Updates the query results in the RecyclerView.
     */
    private void updateResults() {
        // Null and empty results both show the empty view; for a blank query the adapter still
        // receives null.
        if (results != null && results.size() > 0)
            emptyView.setVisibility(View.GONE);
        else
            emptyView.setVisibility(View.VISIBLE);

        adapter.setSongs(results);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_backward:
                // The transport buttons do nothing until a current song exists.
                if (PlaybackManager.getInstance().getCurrentSong() != null)
                    PlaybackManager.getInstance().playPrevious();
                break;

            case R.id.btn_play:
                if (PlaybackManager.getInstance().getCurrentSong() != null) {
                    PlayPauseEvent(view);
                }
                break;

            case R.id.btn_forward:
                if (PlaybackManager.getInstance().getCurrentSong() != null) {
                    PlaybackManager.getInstance().playNext();
                }
                break;
            case R.id.btn_toggle:
                view.setSelected(!view.isSelected());
                PlaybackManager.getInstance();
                // Repeat is stored as 1 when the button becomes selected and 0 otherwise. It is
                // written to PlaybackManager's static field for the running player and to
                // SortPreferences so it persists, and then the icon tint is updated to match.
                PlaybackManager.repeatMode = view.isSelected() ? 1 : 0;

                SortPreferences.saveRepeatMode(context, view.isSelected() ? 1 : 0);
                AppUtils.tintIcon(context, (ImageView) view, view.isSelected());
                break;

            case R.id.btn_suffel:
                view.setSelected(!view.isSelected());
                PlaybackManager.getInstance();
                // Shuffle follows the same pattern as repeat, but as a boolean.
                PlaybackManager.shuffle = view.isSelected();

                SortPreferences.saveShuffle(context, (view.isSelected()));
                AppUtils.tintIcon(context, (ImageView) view, view.isSelected());
                break;

            case R.id.bottombar_play:
                if (PlaybackManager.getInstance().getCurrentSong() != null)
                    PlayPauseEvent(view);
                break;
            case R.id.bottombar_moreicon:
                if (PlaybackManager.getInstance().getCurrentSong() != null)
                    showAddToMenu(this, PlaybackManager.getInstance().getCurrentSong());
                break;
            case R.id.bottombar_img_Favorite:
                // Shows the bottom sheet whether or not a song is playing.
                CustomBottomSheet dialog = CustomBottomSheet.newInstance();
                dialog.show(getSupportFragmentManager(), "Custom Bottom Sheet");
                break;
            default:
                break;
        }
    }

    @Override
    public void onSliderChanged(int position) {
        // Converts the slider value to a fraction of the track: 50 becomes 0.5 and 100 becomes
        // 1.0.
        float seek = position * 1f / 100f;
        PlaybackManager.getInstance().seekToFraction(seek);
    }

    @Override
    public void onSongChanged(Object... args) {

    }

    @Override
    public void onEvent(int event, Object... args) {

        if (event == EventManager.EVENT_SONG_CHANGED ||
                event == EventManager.EVENT_PLAYBACK_STATE ||
                event == EventManager.EVENT_CONTROLS_CHANGED) {
            // Only controls-changed events read the position flag from args[1]. The &&
            // short-circuit skips args for the other two events, but controls-changed events must
            // carry a Boolean at index 1.
            final boolean updatePosition = event == EventManager.EVENT_CONTROLS_CHANGED
                    && (boolean) args[1];

            updateControls(updatePosition);
        }
    }
}
